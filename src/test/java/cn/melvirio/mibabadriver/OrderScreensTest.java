package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.OrderListActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order screens as the driver reaches them: the order list from the home shortcuts, its tabs and rows. */
public abstract class OrderScreensTest extends AppTest {

	/** Logs in the verified driver and taps a home shortcut (e.g. R.id.tv_orderlist_manager) to the order list. */
	protected OrderListActivity orders(int shortcut) throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		click(home, shortcut);
		return next(home, OrderListActivity.class);
	}

	/** Taps the tab and returns its list once the list has loaded its first page. */
	protected PullToRefreshListView tab(final OrderListActivity a, final int tab) throws Exception {
		TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_orderlist);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
		final Fragment[] f = new Fragment[1];
		waitFor("list of tab " + tab, new Callable<Boolean>() {
			public Boolean call() {
				f[0] = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_orderlist + ":" + tab);
				View v = f[0] == null ? null : f[0].getView();
				return v != null && (rows(list(v)) > 0 || v.findViewById(R.id.tv_no_order).getVisibility() == View.VISIBLE);
			}
		});
		return list(f[0].getView());
	}

	private PullToRefreshListView list(View page) {
		return (PullToRefreshListView) page.findViewById(R.id.lv_orderlist);
	}

	/** The number of order rows (without the pull header and footer). */
	protected int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Order row i as shown, scrolled into view the way a finger scrolls (rows are reused as they go). */
	protected View row(PullToRefreshListView list, int i) throws Exception {
		ListView lv = list.getRefreshableView();
		int position = i + lv.getHeaderViewsCount();
		for (int n = 0; n < 100; n++) {
			View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
			if (v != null && position >= lv.getFirstVisiblePosition()) return v;
			lv.scrollListBy(position < lv.getFirstVisiblePosition() ? -100 : 100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("row " + i + " not reached");
	}

	protected String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected void click(View v, int id) {
		View b = v.findViewById(id);
		assertTrue("not shown", b.getVisibility() == View.VISIBLE);
		assertTrue("not clickable", b.performClick());
	}

	/** Taps a row as a whole (the list's item click). */
	protected void tapRow(PullToRefreshListView list, int i) throws Exception {
		ListView lv = list.getRefreshableView();
		int position = i + lv.getHeaderViewsCount();
		lv.performItemClick(row(list, i), position, lv.getAdapter().getItemId(position));
	}

	/** Scrolls to the end of the list and pulls it up, as a finger would. */
	protected void pullUp(PullToRefreshListView list) throws Exception {
		ListView lv = list.getRefreshableView();
		row(list, rows(list) - 1);
		for (int n = 0; n < 50 && lv.canScrollList(1); n++) {
			lv.scrollListBy(100);
			settle(50);
		}
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int s = 1; s <= 10; s++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 20, MotionEvent.ACTION_MOVE, x, y - s * 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	/** Ends a screen the app finished and hands its result to the screen that asked for it, as the system does. */
	protected void returnResult(Activity finished, Activity caller) throws Exception {
		assertTrue(finished.getClass().getSimpleName() + " still open", finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	protected static String info(String orderId) throws Exception {
		return post("http://api.example/driver_appws.asmx/Get02OrderInfo", "driver_id=1&order_id=" + orderId);
	}
}
