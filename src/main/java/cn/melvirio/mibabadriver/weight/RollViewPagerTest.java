/*
 * A looping pager: the supplied adapter is wrapped with one extra page at each end, a copy of the
 * last item before the first and a copy of the first after the last. When scrolling settles on a
 * copy, the pager jumps without animation to the matching real page. Wrapped page-change listeners
 * give callers real indexes and move the indicator dots built by initPointList. A press stops the
 * auto-advance timer and a release restarts it, through the handler given in setHandler.
 */
package cn.melvirio.mibabadriver.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RollViewPagerTest extends ViewPager {

	private MyPagerAdapter myPagerAdapter;
	private int lastPosition = 0;
	private Handler handler;
	private List<ImageView> pointList;
	public boolean isGoing;
	private int what_go;
	private int size;

	private boolean isFirst = true;
	private final int WHAT_GO = 1000;
	private boolean isMine;
	private int lastX, lastY, moveX, moveY;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		setMeasuredDimension(getDefaultSize(width, widthMeasureSpec),
				getDefaultSize(height, heightMeasureSpec));
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		// The width comes from the parent spec and the height is forced to exactly half of it, so
		// 720 px wide gives 360 px high.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(width / 2,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public RollViewPagerTest(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RollViewPagerTest(Context context) {
		super(context);
	}

	@Override
	public void setCurrentItem(int item) {
		// Callers pass real indexes, and the +1 skips the leading copy page, so 0 shows wrapped
		// page 1; the two-argument setCurrentItem is not overridden and takes wrapped positions.
		super.setCurrentItem(item + 1);
	}

	@Override
	public void addOnPageChangeListener(final OnPageChangeListener listener) {
		// The jump off the copy pages happens inside this wrapper, so pages only loop once a
		// listener has been added here.
		MyPageChangeListener l = new MyPageChangeListener(listener);
		super.addOnPageChangeListener(l);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		myPagerAdapter = new MyPagerAdapter(adapter);
		super.setAdapter(myPagerAdapter);
		// The observer sits on the inner adapter, so its change notifications are forwarded to the
		// wrapper whose count the pager reads.
		adapter.registerDataSetObserver(new JPagerObserver());

		// An empty adapter makes the wrapper report zero pages, so no start page is set.
		if (adapter.getCount() != 0) {
			setCurrentItem(0);
		}
	}

	private void dataSetChanged() {
		myPagerAdapter.notifyDataSetChanged();
	}

	private class JPagerObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			dataSetChanged();
		}

		@Override
		public void onInvalidated() {
			dataSetChanged();
		}
	}

	// listener
	private class MyPageChangeListener implements OnPageChangeListener {
		private OnPageChangeListener listener;
		private int position;

		public MyPageChangeListener(OnPageChangeListener l) {
			this.listener = l;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Settling on the leading copy jumps to the last real page (count - 2), and
				// settling on the trailing copy jumps to the first (1), both without animation so
				// the seam isn't seen.
				if (position == 0) {
					RollViewPagerTest.this.setCurrentItem(getAdapter()
							.getCount() - 2, false);
				} else if (position == RollViewPagerTest.this.getAdapter()
						.getCount() - 1) {
					RollViewPagerTest.this.setCurrentItem(1, false);
				}
			}
			listener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			// Scroll callbacks pass wrapped positions through unchanged.
			listener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			this.position = position;
			// This maps the wrapped position to a real index: with 3 items the wrapper has 5
			// pages, so 0 gives 5 - 3 = 2, 4 gives 0 and 2 gives 1.
			int p = 0;
			if (position == 0) {
				p = getAdapter().getCount() - 3;
			} else if (position == getAdapter().getCount() - 1) {
				p = 0;
			} else {
				p = position - 1;
			}

			if (pointList != null) {
				if (pointList.size() > 0) {
					// The list is indexed with real page numbers, so initPointList's size must
					// match the inner adapter's count; only the old and the new dot change.
					pointList.get(lastPosition)
							.setImageResource(R.drawable.point_normal);

					pointList.get(p).setImageResource(R.drawable.point_theme);
					lastPosition = p;
				}
			}
			listener.onPageSelected(p);
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		private PagerAdapter adapter;

		public MyPagerAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			// The two copy pages are added only when there is content.
			if (adapter.getCount() == 0) {
				return 0;
			}
			return adapter.getCount() + 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This uses the same mapping as instantiateItem, so a copy page is destroyed through
			// the real item it mirrors.
			int p = position - 1;
			if (position == 0) {
				p = adapter.getCount() - 1;
			} else if (position == (getCount() - 1)) {
				p = 0;
			}
			adapter.destroyItem(container, p, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			int p = 0;
			if (position == 0) {
				LogUtil.d("11111111111111", "");
				p = adapter.getCount() - 1;
			} else if (position == (getCount() - 1)) {
				LogUtil.d("222222222222222222", "");
				p = 0;
			} else {
				LogUtil.d("33333333333333333", "");
				p = position - 1;
			}
			return adapter.instantiateItem(container, p);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
		}
		moveX = (int) ev.getX();
		moveY = (int) ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			int disX = Math.abs(moveX - lastX);
			int disY = Math.abs(moveY - lastY);
			// The swipe counts as horizontal unless vertical travel exceeds horizontal by 15 px or
			// more; then the parent is asked not to intercept, so it can't take the swipe.
			if (disX > disY - 15) {
				isMine = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				isMine = false;
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			isFirst = false;

		}

		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			isFirst = true;
			isMine = false;
			// A release or cancel restarts the auto-advance countdown.
			go();
			lastX = 0;
			lastY = 0;
		}

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A press stops auto-advance while the finger is down.
			cancel();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * go() and cancel() post and remove messages with this id; what happens on each message is up
	 * to the handler's owner.
	 */
	public void setHandler(Handler handler, int what) {
		this.handler = handler;
		what_go = what;
	}

	// 开始计时滑动
	public void go() {

		isGoing = true;
		if (handler != null) {
			// Removing pending messages first keeps at most one queued, so repeated calls restart
			// the 4 s delay rather than stack it.
			handler.removeMessages(what_go);
			handler.sendEmptyMessageDelayed(what_go, 4000);

		}
	}

	// 取消计时滑动
	public void cancel() {
		isGoing = false;
		if (handler != null) {
			handler.removeMessages(what_go);
		}
	}

	public void initPointList(int size, LinearLayout points) {
		this.size = size;
		final float scale = getResources().getDisplayMetrics().density;
		// This converts 6 dp to pixels, rounded; every dot after the first gets it as a left
		// margin.
		int px = (int) (6 * scale + 0.5f);
		pointList = new ArrayList<ImageView>();
		for (int i = 0; i < size; i++) {
			ImageView im = new ImageView(getContext());
			if (i == 0) {
				im.setImageResource(R.drawable.point_theme);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(px, 0, 0, 0);
				im.setLayoutParams(params);
				im.setImageResource(R.drawable.point_normal);
			}
			pointList.add(im);
		}

		points.setGravity(Gravity.RIGHT);
		// Clearing the container lets a repeated call replace the old dots.
		points.removeAllViews();
		for (int i = 0; i < pointList.size(); i++) {
			points.addView(pointList.get(i));
		}
	}
}
