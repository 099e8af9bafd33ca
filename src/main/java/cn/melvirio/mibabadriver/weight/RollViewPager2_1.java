/*
 * Adds to RollViewPagerTest a self-rescheduling runnable that advances one page every four
 * seconds. go and cancel pair the parent's own start and stop with posting and removing that
 * runnable.
 */
package cn.melvirio.mibabadriver.weight;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 首页轮播图（宽:高 = 2:1）。循环、圆点和触摸暂停都沿用 RollViewPagerTest；
 * 不需要外部 Handler，go() 自己每 4 秒翻到下一页。
 */
public class RollViewPager2_1 extends RollViewPagerTest {

	private static final long INTERVAL = 4000;

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				// 两参数的 setCurrentItem 用的是包装后的下标。停在最后的“第一页副本”上时
				// （父类要等滑动停稳才跳回），先无动画跳回真正的第一页再往后翻
				int current = getCurrentItem();
				if (current >= adapter.getCount() - 1) {
					setCurrentItem(1, false);
					current = 1;
				}
				// Example: with 6 wrapped items and the current item at 5, it first jumps to 1 and
				// then animates to 2.
				setCurrentItem(current + 1, true);
			}
			// Reposts even when there is no adapter or no page, so the timer keeps running until
			// cancel.
			postDelayed(this, INTERVAL);
		}
	};

	public RollViewPager2_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 父类只在 addOnPageChangeListener 时才装上循环跳转和圆点切换，这里装一个空监听把它们启用
		addOnPageChangeListener(new SimpleOnPageChangeListener());
	}

	@Override
	public void initPointList(int size, LinearLayout points) {
		// 父类记着上次高亮的圆点下标；换新圆点前先回到第一页让它归零，新圆点变少时才不会越界
		if (getAdapter() != null && getAdapter().getCount() > 0) {
			setCurrentItem(0);
		}
		super.initPointList(size, points);
	}

	// 开始自动翻页（重复调用只保留一个计时）
	@Override
	public void go() {
		super.go();
		removeCallbacks(nextPage);
		postDelayed(nextPage, INTERVAL);
	}

	// 停止自动翻页
	@Override
	public void cancel() {
		super.cancel();
		removeCallbacks(nextPage);
	}
}
