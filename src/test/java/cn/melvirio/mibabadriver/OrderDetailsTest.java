/*
 * Drives the order details screen and the evaluation flow. Each test opens the order list on one
 * button's tab and picks a row with its third button or a tap. `details` then waits until the
 * screen shows the expected order number and state. The evaluation tests go on to
 * `EvaluateActivity`, where `addPhoto` goes through the chooser dialog, and they type text and
 * submit. Afterwards they read the order's JSON through `order` to check its status and image
 * count. The first two tests rely on the 已签收 tab holding orders 1007 and 1008 in that order.
 */
package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.EvaluateActivity;
import cn.melvirio.mibabadriver.activity.OrderDetailsActivity;
import cn.melvirio.mibabadriver.activity.OrderListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An order's details from its row, and the evaluation of a signed order. */
public class OrderDetailsTest extends AppTest {

	@Test
	public void aSignedOrderIsEvaluatedWithTextAndPhotoAndTheListReloads() throws Exception {
		OrderListActivity a = orders(R.id.tv_order_confirm);
		// Tab 5 is the 已签收 tab, following the titles array in `OrderListTest` (全部 is 0).
		final PullToRefreshListView signed = tab(a, 5);
		assertEquals(2, rows(signed));
		View r = row(signed, 0);
		assertEquals("评价", text(r, R.id.tv_order_btn3));
		click(r, R.id.tv_order_btn3);
		// `details` waits instead of asserting at once, because the order's fields arrive after
		// the screen starts.
		OrderDetailsActivity d = details(a, "MB202400071007", "已签收");
		assertEquals("装货地址：洛阳市涧西区南昌路", text(d, R.id.tv_detail_start));
		assertEquals("卸货地址：郑州市高新区科学大道100号", text(d, R.id.tv_detail_end));
		assertEquals("一口价：300.0元", text(d, R.id.tv_detail_price));

		click(d, R.id.tv_detail_evaluate_btn);
		EvaluateActivity e = next(d, EvaluateActivity.class);
		addPhoto(e, R.id.tv_native_pic);
		assertNotNull(((ImageView) e.findViewById(R.id.iv_eva_add1)).getDrawable());
		type(e, R.id.et_evaluate, "货主准时，卸货顺利");
		click(e, R.id.tv_evaluate);
		waitForToast("评价成功");
		// Passing `d` itself makes `details` reuse the open screen and wait for it to reload, now
		// showing 已完成.
		back(e, d);
		details(d, "MB202400071007", "已完成");
		assertEquals("评价：货主准时，卸货顺利", text(d, R.id.tv_detail_evaluate));
		assertEquals(View.GONE, d.findViewById(R.id.tv_detail_evaluate_btn).getVisibility());

		// Leaving the details screen makes the list reload, and 1007 has left the signed tab, so
		// its count drops from 2 to 1.
		d.onBackPressed();
		back(d, a);
		waitFor("signed list reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return rows(signed) == 1;
			}
		});
		assertEquals("订单编号：MB202400081008", text(row(signed, 0), R.id.tv_order_no));
		JSONObject o = order("1007");
		assertEquals(6, o.getIntValue("status"));
		// Only one photo was added, so the order holds one image.
		assertEquals(1, o.getJSONArray("evaluate_imgs").size());
	}

	@Test
	public void anEvaluationNeedsTextAndTakesAtMostThreePhotos() throws Exception {
		OrderListActivity a = orders(R.id.tv_order_confirm);
		click(row(tab(a, 5), 1), R.id.tv_order_btn3);
		OrderDetailsActivity d = details(a, "MB202400081008", "已签收");
		click(d, R.id.tv_detail_evaluate_btn);
		EvaluateActivity e = next(d, EvaluateActivity.class);

		// Submitting before any text is typed is refused with a toast, and nothing is sent.
		click(e, R.id.tv_evaluate);
		waitForToast("请输入对货主的评论内容");
		addPhoto(e, R.id.tv_camera_pic);
		addPhoto(e, R.id.tv_native_pic);
		addPhoto(e, R.id.tv_native_pic);
		// One camera photo and two gallery photos fill the three slots, so the third image view
		// has a drawable.
		assertNotNull(((ImageView) e.findViewById(R.id.iv_eva_add3)).getDrawable());
		// A fourth tap must open no chooser, so the latest dialog stays the very same object while
		// the limit toast shows.
		Dialog before = ShadowDialog.getLatestDialog();
		click(e, R.id.iv_eva_add);
		waitForToast("最多上传3张图片");
		assertTrue(before == ShadowDialog.getLatestDialog());
		// The refused attempts sent nothing, so 1008 still has status 5, the value it holds while
		// 已签收.
		assertEquals(5, order("1008").getIntValue("status"));

		type(e, R.id.et_evaluate, "好");
		click(e, R.id.tv_evaluate);
		waitForToast("评价成功");
		JSONObject o = order("1008");
		assertEquals(6, o.getIntValue("status"));
		// All three photos were sent with the evaluation.
		assertEquals(3, o.getJSONArray("evaluate_imgs").size());
	}

	@Test
	public void aRowTapAndSignShowTheDetailsWithoutEvaluation() throws Exception {
		OrderListActivity a = orders(R.id.tv_orderlist_manager);
		PullToRefreshListView all = tab(a, 0);
		tapRow(all, 8);
		OrderDetailsActivity done = details(a, "MB202400091009", "已完成");
		assertEquals("评价：货主很准时，装货顺利，合作愉快！", text(done, R.id.tv_detail_evaluate));
		assertEquals(View.GONE, done.findViewById(R.id.tv_detail_evaluate_btn).getVisibility());

		View r = row(all, 5);
		assertEquals("签收", text(r, R.id.tv_order_btn3));
		click(r, R.id.tv_order_btn3);
		OrderDetailsActivity delivered = details(a, "MB202400061006", "已送达");
		// The expected distance is built from the order's own `total_distance`, so the check
		// follows the data rather than a fixed number.
		assertEquals("全程：" + order("1006").getDoubleValue("total_distance") + "公里",
				text(delivered, R.id.tv_detail_distance));
		assertEquals(View.GONE, delivered.findViewById(R.id.tv_detail_evaluate_btn).getVisibility());
		assertEquals(View.GONE, delivered.findViewById(R.id.tv_detail_evaluate).getVisibility());
	}

	/** The details screen the list opened (or the given one, reloaded), once it shows the order in the given state. */
	private OrderDetailsActivity details(Activity from, final String no, final String state) throws Exception {
		// A details screen passed in is reused; any other activity is asked for the next started
		// details screen.
		final OrderDetailsActivity d = from instanceof OrderDetailsActivity ? (OrderDetailsActivity) from
				: next(from, OrderDetailsActivity.class);
		waitFor("details of " + no, new Callable<Boolean>() {
			public Boolean call() {
				// Both the number and the state must match, so a screen still showing the old
				// state keeps the wait going.
				return text(d, R.id.tv_detail_no).equals("订单编号：" + no) && text(d, R.id.tv_detail_state).equals("订单状态：" + state);
			}
		});
		return d;
	}

	/** Taps 添加图片, picks camera or gallery in the dialog, and answers the picker and the crop as the system would. */
	private void addPhoto(EvaluateActivity e, int source) throws Exception {
		click(e, R.id.iv_eva_add);
		// The latest dialog is the chooser just opened by the add button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(source).performClick());
		// The second argument is true only when the gallery entry was picked, and false for the
		// camera.
		photo(e, source == R.id.tv_native_pic);
	}
}
