/*
 * Tests `RefuseOrderActivity`, opened as 拒单 from a pool row or as 申请调度 from the home task card. A
 * blank or empty reason is refused locally. A sent refusal or dispatch request closes the screen,
 * and the list or card reloads. Some tests first move orders on through the service with `post`,
 * so the home card shows a chosen task, or so the service turns the refusal down.
 */
package cn.melvirio.mibabadriver;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.RefuseOrderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Refuse an order or ask for dispatch (RefuseOrderActivity); the list or the card reloads. */
public class RefuseTest extends AppTest {

	/**
	 * The goods text of order 1018, found in row 2 of the pool.
	 */
	private static final String GOODS_1018 = "食品饮料/0.5吨  5.5方  2.4米";

	@Test
	public void refusingAPoolOrderTakesItOffTheList() throws Exception {
		MainActivity main = login(DRIVER, PASSWORD);
		final PullToRefreshListView pool = pool(main);
		assertEquals(GOODS_1018, text(row(pool, 2), R.id.tv_goods_descripion));
		click(row(pool, 2), R.id.tv_refuse_order);
		RefuseOrderActivity refuse = next(main, RefuseOrderActivity.class);
		assertEquals("拒单理由", text(refuse, R.id.tv_title_bar_title));
		click(refuse, R.id.tv_refuse_commit);
		waitForToast("请输入理由");
		type(refuse, R.id.et_refure_content, "车辆故障");
		click(refuse, R.id.tv_refuse_commit);
		waitForToast("拒单成功");
		back(refuse, main);
		// the list reloads without 1018; 1019 moves up
		waitFor("pool without 1018", () -> rows(pool) > 2
				&& text(row(pool, 2), R.id.tv_goods_descripion).startsWith("服装/1.3吨"));
		for (int i = 0; i < rows(pool); i++)
			assertFalse(GOODS_1018.equals(text(row(pool, i), R.id.tv_goods_descripion)));
	}

	@Test
	public void askingForDispatchMarksTheCard() throws Exception {
		final MainActivity main = login(DRIVER, PASSWORD);
		// The card is looked up anew on each poll, since it may be rebuilt when it reloads.
		Callable<View> home = () -> tab(main, 0);
		waitText("task card", home, R.id.tv_order_state, "已接货");
		// 1005 delivered; the next task is 1003, accepted (已接单)
		click(tab(main, 0), R.id.tv_accept_order);
		waitText("next task", home, R.id.tv_zhuang_location, "郑州市管城区紫荆山路52号");
		// An accepted task offers 申请调度 where a pool row offers 拒单.
		assertEquals("申请调度", text(tab(main, 0), R.id.tv_refuse_order));
		click(tab(main, 0), R.id.tv_refuse_order);
		RefuseOrderActivity dispatch = next(main, RefuseOrderActivity.class);
		assertEquals("申请调度", text(dispatch, R.id.tv_title_bar_title));
		type(dispatch, R.id.et_refure_content, "车坏了，请派别的车");
		click(dispatch, R.id.tv_refuse_commit);
		waitForToast("调度申请已提交");
		back(dispatch, main);
		waitText("card reloaded", home, R.id.tv_refuse_order, "已申请调度");
		// `performClick` returns false when no listener is set, so the marked label must open
		// nothing.
		assertFalse("asked once: the label opens nothing", tab(main, 0).findViewById(R.id.tv_refuse_order).performClick());
		assertEquals("1", order("1003").getString("dispatch_status"));
	}

	@Test
	public void refusingTheNewTaskReturnsItToThePool() throws Exception {
		// 1005, 1003 and 1004 are delivered on the service, so the home card shows 1001 as the
		// next task.
		post(API + "Get02OrderDelivery", "driver_id=1&order_id=1005");
		for (String id : new String[] { "1003", "1004" }) {
			post(API + "Get02OrderAcceptCargo", "driver_id=1&order_id=" + id);
			post(API + "Get02OrderDelivery", "driver_id=1&order_id=" + id);
		}
		final MainActivity main = login(DRIVER, PASSWORD);
		Callable<View> home = () -> tab(main, 0);
		waitText("task card", home, R.id.tv_zhuang_location, "郑州市二七区大学路80号");
		click(tab(main, 0), R.id.tv_refuse_order);
		RefuseOrderActivity refuse = next(main, RefuseOrderActivity.class);
		// blanks are no reason
		type(refuse, R.id.et_refure_content, "   ");
		click(refuse, R.id.tv_refuse_commit);
		waitForToast("请输入理由");
		type(refuse, R.id.et_refure_content, "太远了");
		click(refuse, R.id.tv_refuse_commit);
		waitForToast("拒单成功，订单已退回抢单池");
		back(refuse, main);
		// the card reloads with the next new order, 1002
		waitText("next task", home, R.id.tv_zhuang_location, "郑州市中原区建设西路11号");
		// The refused order's `driver_id` is "0" again.
		assertEquals("0", order("1001").getString("driver_id"));
	}

	@Test
	public void aRefusalTheServiceTurnsDownKeepsTheScreen() throws Exception {
		MainActivity main = login(DRIVER, PASSWORD);
		PullToRefreshListView pool = pool(main);
		click(row(pool, 2), R.id.tv_refuse_order);
		RefuseOrderActivity refuse = next(main, RefuseOrderActivity.class);
		// 1018 is accepted on another phone meanwhile
		post(API + "Get02OrderAccept", "driver_id=1&order_id=1018");
		type(refuse, R.id.et_refure_content, "太远了");
		click(refuse, R.id.tv_refuse_commit);
		waitForToast("订单已接单，不能拒单");
		// When the service turns the refusal down the screen stays open.
		assertFalse(refuse.isFinishing());
	}
}
