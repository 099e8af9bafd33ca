package cn.melvirio.mibabadriver;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.OrderListActivity;
import cn.melvirio.mibabadriver.hxchat.activity.ChatActivity;
import cn.melvirio.mibabadriver.service.LocationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (订单) with banners, notices, the current task card, the unread badge and the shortcuts. */
public class HomeTest extends AppTest {

	@Test
	public void homeShowsBannersNoticesCurrentTaskAndBadge() throws Exception {
		final MainActivity main = login(DRIVER, PASSWORD);
		Callable<View> home = () -> tab(main, 0);
		// the current task: order 1005, picked up (已接货) and on its way
		waitText("task card", home, R.id.tv_order_state, "已接货");
		View h = tab(main, 0);
		assertTrue(text(h, R.id.tv_order_time).startsWith("接货时间：20"));
		assertEquals("装 开封市龙亭区中山路", text(h, R.id.tv_zhuang_location));
		assertEquals("卸 郑州市金水区花园路与农业路交叉口", text(h, R.id.tv_xie_location));
		assertEquals("服装/4.5吨  1.0方  1.8米", text(h, R.id.tv_goods_descripion));
		assertEquals("预估费用: 275.0", text(h, R.id.tv_yunfei));
		assertEquals("现付", text(h, R.id.tv_pay_way));
		assertEquals("确认送达", text(h, R.id.tv_accept_order));
		// 3 banners (one point each) and the 5 notices, newest first
		waitFor("banners", () -> ((LinearLayout) h.findViewById(R.id.ll_points)).getChildCount() == 3);
		assertTrue(((ViewPager) h.findViewById(R.id.myorderlist)).getAdapter().getCount() >= 3);
		ViewFlipper notices = (ViewFlipper) h.findViewById(R.id.mUPMarqueeView);
		waitFor("notices", () -> notices.getChildCount() == 5);
		assertEquals("新订单：郑州市中原区 → 郑州市郑东新区，日用百货 3.7吨", ((TextView) notices.getChildAt(0)).getText().toString());
		// 12 unread system messages light the badge
		waitFor("badge", () -> h.findViewById(R.id.point).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aPullDownShowsTheCardOfANewTask() throws Exception {
		// a newly registered and verified driver, with no order yet
		String pwd = "password=e10adc3949ba59abbe56e057f20f883e";
		post(API + "UI01Regist", "mobile=13800000003&" + pwd + "&car_num=A12345&vt_id=1&imgBase64Str=AAAA");
		String id = data(post(API + "UI01Login", "mobile=13800000003&" + pwd)).getString("id");
		post(API + "Get04DoVerify", "driver_id=" + id + "&id_name=W&id_number=41010219900101001X&id_face_img=AAAA&d_face_img=AAAA&r_face_img=AAAA");
		final MainActivity main = login("13800000003", PASSWORD);
		waitFor("no task card", () -> tab(main, 0).findViewById(R.id.order).getVisibility() == View.GONE);

		// offline a pull ends at once
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) tab(main, 0).findViewById(R.id.pulltorefresh);
		network(false);
		pull(scroll, false);
		waitFor("the pull to end", () -> !scroll.isRefreshing());
		network(true);

		post(API + "Get02OrderAccept", "driver_id=" + id + "&order_id=1016");
		pull(scroll, false);
		waitText("the new task", () -> tab(main, 0), R.id.tv_order_state, "已接单");
	}

	@Test
	public void shortcutsOpenTheOrderListsOnTheirTab() throws Exception {
		MainActivity main = login(DRIVER, PASSWORD);
		View h = tab(main, 0);
		int[] ids = { R.id.tv_orderlist_manager, R.id.tv_order_no_handler, R.id.tv_order_received, R.id.tv_order_received_goods,
				R.id.tv_order_confirm };
		int[] pages = { 0, 1, 2, 3, 5 };
		for (int i = 0; i < ids.length; i++) {
			OrderListActivity list = orders(main, ids[i]);
			assertEquals(pages[i], ((ViewPager) list.findViewById(R.id.vp_orderlist)).getCurrentItem());
			assertEquals("订单管理", text(list, R.id.tv_title_bar_title));
			list.finish();
		}
		// 更多功能 goes to the grab tab
		click(h, R.id.tv_more_order);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_main_qiang)).isChecked());
		assertTrue(tab(main, 1).isShown());
		assertFalse(h.isShown());
		// back on home: one location listener, however often the tab was shown
		openTab(main, 0);
		waitFor("home again", () -> tab(main, 0) != null);
		int listeners = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
			if (w.intentFilter.hasAction(LocationService.ACTION_LOCATION)) listeners++;
		assertEquals(1, listeners);
	}

	@Test
	public void badgeCountsChatUnreadWithSystemUnread() throws Exception {
		for (int i = 1; i <= 12; i++) post(API + "Get00MessageInfo", "driver_id=1&message_id=" + i);
		// the shipper of the current task (1005) wrote, and the driver has read every system message
		EMChatManager.getInstance().getConversation("user102").addMessage(EMMessage.createTxtReceiveMessage("几点到？", "user102"));
		final MainActivity main = login(DRIVER, PASSWORD);
		waitText("task card", () -> tab(main, 0), R.id.tv_order_state, "已接货");
		View h = tab(main, 0);
		assertEquals(View.VISIBLE, h.findViewById(R.id.point).getVisibility());
		// reading the chat clears the badge once home shows again
		click(h, R.id.tv_conversation);
		ChatActivity chat = next(main, ChatActivity.class);
		assertEquals("刘女士", text(chat, R.id.tv_title_bar_title));
		chat.finish();
		comeBack(main);
		waitFor("badge off", () -> h.findViewById(R.id.point).getVisibility() == View.GONE);
	}
}
