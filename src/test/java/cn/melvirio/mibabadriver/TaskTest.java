/*
 * Tests that the home card moves a task from one status to the next. Direct service posts first
 * finish the orders already on the way, so the newest new order, 1001, becomes the task. The test
 * then taps the card's right button three times. After each tap it waits for the toast and the new
 * card text, and checks the order's status on the service through order(). After delivery the card
 * moves on to order 1002. assertCard checks the pickup address and both button labels.
 */
package cn.melvirio.mibabadriver;

import android.view.View;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The current task moves on from the home card: accept 1→2, pickup 2→3, delivery 3→4. */
public class TaskTest extends AppTest {

	@Test
	public void acceptPickUpAndDeliverFromTheCard() throws Exception {
		// the orders on the way (1005, 1003, 1004) are done, so the newest new order 1001 is the task
		post(API + "Get02OrderDelivery", "driver_id=1&order_id=1005");
		// Each of these orders is confirmed picked up and then delivered, in that order.
		for (String id : new String[] { "1003", "1004" }) {
			post(API + "Get02OrderAcceptCargo", "driver_id=1&order_id=" + id);
			post(API + "Get02OrderDelivery", "driver_id=1&order_id=" + id);
		}
		final MainActivity main = login(DRIVER, PASSWORD);
		// A Callable fetches tab 0 afresh on every poll instead of holding one view.
		Callable<View> home = () -> tab(main, 0);
		waitText("task card", home, R.id.tv_order_state, "待接单");
		assertCard(main, "装 郑州市二七区大学路80号", "拒单", "接单");
		assertTrue(text(tab(main, 0), R.id.tv_order_time).startsWith("用车时间："));

		// The same right-hand button carries every step; only its label changes with the status.
		click(tab(main, 0), R.id.tv_accept_order);
		waitForToast("接单成功");
		waitText("accepted", home, R.id.tv_order_state, "已接单");
		assertCard(main, "装 郑州市二七区大学路80号", "申请调度", "确认接货");
		assertEquals("2", order("1001").getString("status"));

		click(tab(main, 0), R.id.tv_accept_order);
		waitForToast("确认接货成功");
		waitText("picked up", home, R.id.tv_order_state, "已接货");
		assertCard(main, "装 郑州市二七区大学路80号", null, "确认送达");
		assertEquals("3", order("1001").getString("status"));

		click(tab(main, 0), R.id.tv_accept_order);
		waitForToast("确认送达成功");
		// Waits on the service's status rather than the card, because the card moves straight on
		// to the next task.
		waitFor("delivered", () -> "4".equals(order("1001").getString("status")));
		// the card goes on to the next task, the new order 1002, with its own buttons
		waitText("next task", home, R.id.tv_zhuang_location, "郑州市中原区建设西路11号");
		assertCard(main, "装 郑州市中原区建设西路11号", "拒单", "接单");
		assertEquals("待接单", text(tab(main, 0), R.id.tv_order_state));
	}

	/**
	 * A null left label means the refuse button must be GONE; otherwise it must be VISIBLE and
	 * show that label.
	 */
	private void assertCard(MainActivity main, String from, String left, String right) {
		View h = tab(main, 0);
		assertEquals(from, text(h, R.id.tv_zhuang_location));
		View refuse = h.findViewById(R.id.tv_refuse_order);
		if (left == null) {
			assertEquals(View.GONE, refuse.getVisibility());
		} else {
			assertEquals(View.VISIBLE, refuse.getVisibility());
			assertEquals(left, text(h, R.id.tv_refuse_order));
		}
		assertEquals(right, text(h, R.id.tv_accept_order));
	}
}
