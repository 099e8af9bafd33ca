package cn.melvirio.mibabadriver;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The grab list (抢单): the pool, paged by pulling up; accepting an order takes it from the pool. */
public class GrabTest extends AppTest {

	@Test
	public void acceptingAnOrderTakesItFromThePool() throws Exception {
		MainActivity main = login(DRIVER, PASSWORD);
		final PullToRefreshListView ptr = pool(main);
		// newest first: 1016 (日用百货), then 1017 (电子产品)
		View first = row(ptr, 0);
		assertEquals("日用百货/3.7吨  2.5方  1.2米", text(first, R.id.tv_goods_descripion));
		assertEquals("待接单", text(first, R.id.tv_order_state));
		click(first, R.id.tv_accept_order);
		waitForToast("接单成功");
		waitFor("pool without 1016", () -> rows(ptr) == 10
				&& text(row(ptr, 0), R.id.tv_goods_descripion).startsWith("电子产品/4.5吨"));
		assertEquals("2", order("1016").getString("status"));
		// it is among the driver's accepted orders (home → 已接单)
		openTab(main, 0);
		final PullToRefreshListView accepted = tab(orders(main, R.id.tv_order_received), 2);
		waitFor("1016 among accepted orders", () -> rows(accepted) > 0
				&& text(row(accepted, 0), R.id.tv_order_no).contains("MB202400161016"));
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilThereIsNoMore() throws Exception {
		final PullToRefreshListView ptr = pool(login(DRIVER, PASSWORD));
		pull(ptr, true);
		waitFor("second page", () -> rows(ptr) == 14);
		assertEquals("建材/4.5吨  7.0方  1.8米", text(row(ptr, 13), R.id.tv_goods_descripion));
		pull(ptr, true);
		waitForToast("没有更多订单了");
		pull(ptr, true);
		waitForToast("已经没有更多了");
		assertEquals(14, rows(ptr));
		// offline a pull ends at once
		network(false);
		pull(ptr, false);
		waitForToast("当前网络不可用");
		waitFor("the pull to end", () -> !ptr.isRefreshing());
		network(true);
	}

	@Test
	public void anOrderTakenMeanwhileIsNotAccepted() throws Exception {
		final PullToRefreshListView ptr = pool(login(DRIVER, PASSWORD));
		// taken on another phone after the list was loaded
		post(API + "Get02OrderAccept", "driver_id=1&order_id=1016");
		click(row(ptr, 0), R.id.tv_accept_order);
		waitForToast("订单已被接单");
		assertFalse(ShadowToast.showedToast("接单成功"));
		assertEquals(10, rows(ptr));
	}
}
