/*
 * Makes the view square: after ImageView measures normally, the measured width is used for both
 * sides and the height spec is ignored.
 */
package cn.melvirio.mibabadriver.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形 ImageView：高度等于测量出的宽度。
 */
public class ImageView1_1 extends ImageView {

	public ImageView1_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
