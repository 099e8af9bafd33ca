package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the order screens: the tabs of the home screen, rows, pulls and results handed back. */
public abstract class OrderAppTest extends AppTest {

	protected static final String API = "http://api.example/driver_appws.asmx/";

	/** The view of a home tab: 0 订单, 1 抢单, 2 我的. */
	protected View tab(MainActivity main, int index) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab" + index);
		return f == null ? null : f.getView();
	}

	/** Taps a bottom tab (R.id.rb_main_order / rb_main_qiang / rb_main_mine). */
	protected static void openTab(MainActivity main, int id) {
		main.findViewById(id).performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(View root, int id) {
		assertTrue("view not clickable", root.findViewById(id).performClick());
	}

	protected void waitText(final String what, final Callable<View> root, final int id, final String expected) throws Exception {
		waitFor(what + " shows " + expected, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				View r = root.call();
				return r != null && r.findViewById(id).isShown() && text(r, id).contains(expected);
			}
		});
	}

	/** The row at a list position (the pull-to-refresh header counts: row i is i+1), as shown. */
	protected View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	/** Pulls the list up past its end, as a finger does. */
	protected void pullUp(PullToRefreshListView ptr) throws Exception {
		ListView list = ptr.getRefreshableView();
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	/** A screen that finished with a result hands it back to the one that started it, as the system does. */
	protected void handBack(final Activity child, Activity parent) throws Exception {
		waitFor(child.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		});
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** A field of an order as the stand-in holds it. */
	protected static String order(String id, String field) throws Exception {
		return JSON.parseObject(post(API + "Get02OrderInfo", "driver_id=1&order_id=" + id)).getJSONArray("data").getJSONObject(0).getString(field);
	}
}
