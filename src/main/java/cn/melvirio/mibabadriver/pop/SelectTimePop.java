/*
 * Shows a date picker that edits one end of a date range, then reloads the record list for the new
 * range. The picker opens at the date already in target and limits the selectable days against the
 * other end. A pick on the wrong side is rejected with a toast; an accepted pick is written into
 * target. Whenever the dialog closes, the dismiss listener reads target and passes start and end
 * to getnews.
 */
package cn.melvirio.mibabadriver.pop;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.mibabadriver.activity.MyMoneyNewActvity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择开始日期（明细记录）：不能晚于结束日期（SelectTimePop2 选结束日期：不能早于开始日期）。
 * 选中后写入 target（yyyy年MM月dd日），对话框关闭时按新的起止日期重新加载明细。
 */
public class SelectTimePop {

	/** 明细界面，选完日期后由它重新加载 */
	private MyMoneyNewActvity moneyActivity;
	/** true: 选的是结束日期 */
	private boolean isEnd;

	public SelectTimePop(MyMoneyNewActvity moneyActivity) {
		this(moneyActivity, false);
	}

	/**
	 * The public constructor always passes false; SelectTimePop2 passes true.
	 */
	protected SelectTimePop(MyMoneyNewActvity moneyActivity, boolean isEnd) {
		this.moneyActivity = moneyActivity;
		this.isEnd = isEnd;
	}

	/**
	 * @param anchor    点击的控件（对话框居中显示，不使用）
	 * @param target    显示所选日期的控件
	 * @param otherDate 当前的结束日期（选结束日期时为开始日期）
	 */
	public void show(final Activity activity, View anchor, final TextView target, final String otherDate) {
		final SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sf.parse(target.getText().toString()));
		} catch (ParseException e) {
			// 没有可用的日期时从今天开始选
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// month is 0-based as in Calendar, so it goes in unchanged; the time of day left
				// over from getInstance is dropped by the format.
				picked.set(year, month, dayOfMonth);
				String date = sf.format(picked.getTime());
				// 同一格式的日期字符串可直接按字典序比较
				if (!isEnd && date.compareTo(otherDate) > 0) {
					Toast.makeText(activity, "开始日期不能晚于结束日期", Toast.LENGTH_SHORT).show();
					return;
				}
				if (isEnd && date.compareTo(otherDate) < 0) {
					Toast.makeText(activity, "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
					return;
				}
				target.setText(date);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		try {
			if (isEnd) {
				dialog.getDatePicker().setMinDate(sf.parse(otherDate).getTime());
			} else {
				// 结束日期当天的最后一刻
				dialog.getDatePicker().setMaxDate(sf.parse(otherDate).getTime() + 24L * 60 * 60 * 1000 - 1);
			}
		} catch (ParseException e) {
			// 另一个日期无效时不限制
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// This fires on every dismissal, including a cancel and a rejected pick, so the
				// list reloads with whatever target shows at that moment.
				String picked = target.getText().toString().trim();
				if (isEnd) {
					moneyActivity.getnews(otherDate, picked);
				} else {
					moneyActivity.getnews(picked, otherDate);
				}
			}
		});
		dialog.show();
	}
}
