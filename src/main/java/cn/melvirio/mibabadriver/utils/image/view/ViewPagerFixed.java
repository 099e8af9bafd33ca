/*
 * A ViewPager whose touch handling swallows IllegalArgumentException from the base class instead
 * of letting it propagate.
 */
package cn.melvirio.mibabadriver.utils.image.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放可缩放图片的 ViewPager。多指缩放时 ViewPager 偶尔会因 pointerIndex 越界抛
 * IllegalArgumentException，这里吞掉，丢弃这一个事件。
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false reports this event as not handled.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event with the child view.
			return false;
		}
	}
}
