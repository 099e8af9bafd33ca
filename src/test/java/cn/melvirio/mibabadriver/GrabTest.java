package cn.melvirio.mibabadriver;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.melvirio.mibabadriver.activity.OrderListActivity;
import cn.melvirio.mibabadriver.adapter.ZmPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 4: the grab list (抢单): the pool, paged by pulling up; accepting an order takes it from the pool. */
public class GrabTest extends OrderAppTest {

	private MainActivity main;

	private PullToRefreshListView openPool() throws Exception {
		main = login(DRIVER, PASSWORD);
		openTab(main, R.id.rb_main_qiang);
		final PullToRefreshListView ptr = (PullToRefreshListView) tab(main, 1).findViewById(R.id.listview);
		waitFor("pool", () -> rows(ptr) == 10);
		return ptr;
	}

	private static int rows(PullToRefreshListView ptr) {
		ListView l = ptr.getRefreshableView();
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private View poolRow(PullToRefreshListView ptr, int i) {
		ListView l = ptr.getRefreshableView();
		return row(l, i + l.getHeaderViewsCount());
	}

	@Test
	public void acceptingAnOrderTakesItFromThePool() throws Exception {
		final PullToRefreshListView ptr = openPool();
		// newest first: 1016 (日用百货), then 1017 (电子产品)
		View first = poolRow(ptr, 0);
		assertEquals("日用百货/3.7吨  2.5方  1.2米", text(first, R.id.tv_goods_descripion));
		assertEquals("待接单", text(first, R.id.tv_order_state));
		click(first, R.id.tv_accept_order);
		waitForToast("接单成功");
		waitFor("pool without 1016", () -> rows(ptr) == 10
				&& text(poolRow(ptr, 0), R.id.tv_goods_descripion).startsWith("电子产品/4.5吨"));
		assertEquals("2", order("1016", "status"));
		// it is among the driver's accepted orders (home → 已接单)
		openTab(main, R.id.rb_main_order);
		click(tab(main, 0), R.id.tv_order_received);
		OrderListActivity list = next(main, OrderListActivity.class);
		ViewPager vp = (ViewPager) list.findViewById(R.id.vp_orderlist);
		View page = ((ZmPagerAdapter) vp.getAdapter()).getItem(2).getView();
		final ListView orders = ((PullToRefreshListView) page.findViewById(R.id.lv_orderlist)).getRefreshableView();
		waitFor("1016 among accepted orders", () -> orders.getCount() > orders.getHeaderViewsCount()
				&& text(row(orders, orders.getHeaderViewsCount()), R.id.tv_order_no).contains("MB202400161016"));
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilThereIsNoMore() throws Exception {
		final PullToRefreshListView ptr = openPool();
		pullUp(ptr);
		waitFor("second page", () -> rows(ptr) == 14);
		assertEquals("建材/4.5吨  7.0方  1.8米", text(poolRow(ptr, 13), R.id.tv_goods_descripion));
		pullUp(ptr);
		waitForToast("没有更多订单了");
		pullUp(ptr);
		waitForToast("已经没有更多了");
		assertEquals(14, rows(ptr));
	}

	@Test
	public void anOrderTakenMeanwhileIsNotAccepted() throws Exception {
		final PullToRefreshListView ptr = openPool();
		// taken on another phone after the list was loaded
		post(API + "Get02OrderAccept", "driver_id=1&order_id=1016");
		click(poolRow(ptr, 0), R.id.tv_accept_order);
		waitForToast("订单已被接单");
		assertFalse(ShadowToast.showedToast("接单成功"));
		assertEquals(10, rows(ptr));
	}
}
