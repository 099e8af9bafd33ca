/*
 * Covers the order list's tabs. It checks paging in the 全部 tab, the row counts per status tab, and
 * the third row button moving order 1001 through its states. It also checks a restored list
 * keeping its tab, a refused action, the empty-tab label, and a recycled row that must not start
 * the refuse screen. `step` clicks a row button, waits for the toast, then waits until the
 * reloaded list shows the next state in row 0.
 */
package cn.melvirio.mibabadriver;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.OrderListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The orders by status, their pages and the row buttons that move an order on. */
public class OrderListTest extends AppTest {

	@Test
	public void rowButtonsMoveAnOrderOnAndTheListReloads() throws Exception {
		PullToRefreshListView list = tab(orders(R.id.tv_orderlist_manager), 0);
		step(list, "未处理", "接单", "接单成功", "已接单");
		assertEquals("2", driver(1).getString("status"));
		step(list, "已接单", "确认接货", "确认接货成功", "已接货");
		step(list, "已接货", "确认送达", "确认送达成功", "已送达");
		assertEquals(4, order("1001").getIntValue("status"));
		assertEquals("1", driver(1).getString("status"));
	}

	/** Order 1001 (newest, first row) is in the given state; its button moves it to the next one. */
	private void step(PullToRefreshListView list, String state, String button, String toast, final String next) throws Exception {
		View r = row(list, 0);
		assertEquals("订单编号：MB202400011001", text(r, R.id.tv_order_no));
		assertEquals(state, text(r, R.id.tv_order_state));
		assertEquals(button, text(r, R.id.tv_order_btn3));
		click(r, R.id.tv_order_btn3);
		waitForToast(toast);
		// The parameter is copied into a final local so the anonymous `Callable` can use it.
		final PullToRefreshListView l = list;
		waitFor("list reloaded with " + next, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// `rows(l) > 0` keeps `row(l, 0)` from being read while the list is empty during
				// its reload.
				return rows(l) > 0 && next.equals(text(row(l, 0), R.id.tv_order_state));
			}
		});
	}

	@Test
	public void eachTabListsItsOrdersPageByPage() throws Exception {
		OrderListActivity a = orders(R.id.tv_orderlist_manager);
		final PullToRefreshListView all = tab(a, 0);
		// The first page holds 10 rows; one pull-up brings the remaining 4 for 14.
		assertEquals(10, rows(all));
		pull(all, true);
		waitFor("second page", new Callable<Boolean>() {
			public Boolean call() {
				return rows(all) == 14 && !all.isRefreshing();
			}
		});
		assertEquals("订单编号：MB202400141014", text(row(all, 13), R.id.tv_order_no));
		// A further pull-up finds no page, so the wait is only for refreshing to stop, and the
		// count stays at 14.
		pull(all, true);
		waitFor("no further page", new Callable<Boolean>() {
			public Boolean call() {
				return !all.isRefreshing();
			}
		});
		assertEquals(14, rows(all));

		String[] titles = { "全部", "未处理", "已接单", "已接货", "已送达", "已签收", "已完成" };
		// The status counts 2+2+1+1+2+6 add up to the 14 of 全部.
		int[] counts = { 14, 2, 2, 1, 1, 2, 6 };
		// The loop starts at 1 because 全部 mixes states, while every row of another tab must show
		// that tab's own title.
		for (int t = 1; t < titles.length; t++) {
			PullToRefreshListView list = tab(a, t);
			assertEquals(titles[t], counts[t], rows(list));
			for (int i = 0; i < counts[t]; i++) assertEquals(titles[t], text(row(list, i), R.id.tv_order_state));
		}
	}

	@Test
	public void aListRebuiltByTheSystemKeepsItsStatus() throws Exception {
		// The list is opened from the 已接单 entry and rebuilt, and tab 2 must still list just the
		// two accepted orders.
		OrderListActivity a = recreate(orders(R.id.tv_order_received));
		final PullToRefreshListView accepted = tab(a, 2);
		waitFor("the accepted orders", () -> rows(accepted) == 2);
		for (int i = 0; i < 2; i++) assertEquals("已接单", text(row(accepted, i), R.id.tv_order_state));
	}

	@Test
	public void aRefusedActionShowsTheReasonAndAnEmptyTabSaysSo() throws Exception {
		post(API + "Get02OrderDelivery", "driver_id=1&order_id=1005");
		OrderListActivity a = orders(R.id.tv_order_no_handler);
		PullToRefreshListView list = tab(a, 1);
		// 1001 is accepted on the service after the list loaded, so the row still offers 接单 but
		// the service refuses it.
		post(API + "Get02OrderAccept", "driver_id=1&order_id=1001");
		click(row(list, 0), R.id.tv_order_btn3);
		waitForToast("订单已被接单");

		// The "no orders" label sits in the tab's page, the list's parent, not in the list.
		View page = (View) tab(a, 3).getParent();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_order).getVisibility());
		assertEquals("没有订单", text(page, R.id.tv_no_order));
	}

	@Test
	public void aReusedRowOfAskedDispatchTakesNoRefuseClick() throws Exception {
		OrderListActivity a = orders(R.id.tv_orderlist_manager);
		PullToRefreshListView list = tab(a, 0);
		View r = row(list, 0);
		assertEquals("拒单", text(r, R.id.tv_order_btn1));
		ListView lv = list.getRefreshableView();
		// Asking the adapter for position 3 with row 0's view as the convert view makes it recycle
		// that view for an order whose dispatch is already asked.
		View reused = lv.getAdapter().getView(lv.getHeaderViewsCount() + 3, r, lv);
		assertEquals("已申请调度", text(reused, R.id.tv_order_btn1));
		while (shadowOf(a).getNextStartedActivity() != null) ; // the screen's own permission request
		reused.findViewById(R.id.tv_order_btn1).performClick();
		// After the click has time to act, no activity may have been started.
		settle(500);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
