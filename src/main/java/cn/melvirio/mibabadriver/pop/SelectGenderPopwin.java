/*
 * Popup with two choices that sets the user's gender to male or female on UserInfoActvity. Picking
 * one writes the text into the activity's tv_sex view, sends it through upuserinfo with the first
 * two arguments empty, and closes the popup. Showing dims the activity to 0.7 alpha, and the
 * dismiss listener restores 1.0, so the dim is undone however the popup closes.
 */
package cn.melvirio.mibabadriver.pop;

import an.melvirio.appoaframework.utils.MyUtils;

import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;

import java.io.File;

public class SelectGenderPopwin {
	UserInfoActvity ctx;
	private PopupWindow popWindow;
	public File tempFile;

	public SelectGenderPopwin(UserInfoActvity context) {
		super();
		this.ctx = context;
		init();
		tempFile = new File(Environment.getExternalStorageDirectory(), MyUtils.getRandomName());

	}

	private void init() {

		View popwin = View.inflate(ctx, R.layout.popwin_selectgender, null);

		popWindow = MyUtils.getPopWindow(popwin);
		// The two options reuse the photo-picker ids from this layout: the camera id is male and
		// the native id is female.
		LinearLayout tv_selectphotocamera = (LinearLayout) popwin.findViewById(R.id.tv_selectphotocamera);
		LinearLayout tv_selectphotonative = (LinearLayout) popwin.findViewById(R.id.tv_selectphotonative);
		tv_selectphotocamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.tv_sex.setText("男");
				ctx.upuserinfo("", "", "男");
				popWindow.dismiss();
			}
		});
		tv_selectphotonative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.tv_sex.setText("女");
				ctx.upuserinfo("", "", "女");
				popWindow.dismiss();
			}
		});
		// Restores full alpha on every dismiss, whether from a choice or otherwise.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MyUtils.setBackAlpha(ctx, 1.0f);
			}
		});
		// Multiplying before dividing keeps integer precision: a 1080-pixel window gives 9720 / 11
		// = 883 pixels.
		popWindow.setWidth(MyUtils.getWindowWidth(ctx) * 9 / 11);
	}

	public void show(View v) {
		popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		MyUtils.setBackAlpha(ctx, 0.7f);
	}
}
