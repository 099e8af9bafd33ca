/*
 * Sets the measured height to two thirds of the width ImageView measured, whatever the height
 * spec.
 */
package cn.melvirio.mibabadriver.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽高比 3:2 的 ImageView：高度等于测量出的宽度的 2/3。
 */
public class ImageView3_2 extends ImageView {

	public ImageView3_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Integer division truncates: a width of 100 gives a height of 66.
		setMeasuredDimension(width, width * 2 / 3);
	}
}
