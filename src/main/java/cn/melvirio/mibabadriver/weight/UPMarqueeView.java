/*
 * A ViewFlipper preset to switch child every 3 s with a 0.5 s vertical slide. setViews replaces
 * the children and starts flipping only when there is more than one.
 */
package cn.melvirio.mibabadriver.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 向上滚动的通知栏：每 3 秒把下一条从下方推上来，旧的一条向上移出。
 */
public class UPMarqueeView extends ViewFlipper {

	private static final int INTERVAL = 3000;
	private static final long ANIM_DURATION = 500;

	public UPMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(INTERVAL);
		// The fractions are of the view's own height: the new item starts one height below and the
		// old one leaves one height above.
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private Animation slide(float fromY, float toY) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(ANIM_DURATION);
		return anim;
	}

	/** 换成新的一组条目（每次刷新都会调用），从第一条开始滚动；只有一条时不滚动 */
	public void setViews(List<View> views) {
		stopFlipping();
		removeAllViews();
		for (View view : views) {
			// A view that already has a parent makes addView throw.
			addView(view);
		}
		if (views.size() > 1) {
			startFlipping();
		}
	}
}
