/*
 * A vertical index of 28 labels, ★, A to Z and #, each given an equal slice of the height.
 * dispatchTouchEvent maps a touch to a slice. A change of slice updates choose, notifies the
 * listener, fills the hint TextView and redraws; up or cancel clears the highlight and hides the
 * hint.
 */
package cn.melvirio.mibabadriver.weight.side;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;

/**
 * 城市列表右侧的字母索引条。按住或滑过某个字母时回调它，并在 setTextView 给的提示框里显示。
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/** 当前按住的字母下标，-1 为没有 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(ContextCompat.getColor(getContext(), i == choose ? R.color.themeColor : R.color.darkGrays));
			paint.setFakeBoldText(i == choose);
			// 文字基线在每格中间偏下
			float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: y = 100 in a 560 px bar gives 100 / 560 * 28 = 5, the label E. Points just
		// above the top truncate to 0; points below the bottom give 28 or more and are ignored
		// below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			setBackgroundColor(0x22000000);
			// Only a change of slice fires the listener, so sliding within one letter calls it
			// once.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textDialog != null) {
					textDialog.setText(LETTERS[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Every event is consumed, including ones outside the letters, so the whole drag stays
		// with this view.
		return true;
	}
}
