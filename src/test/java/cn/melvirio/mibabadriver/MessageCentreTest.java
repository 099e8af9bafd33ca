/*
 * Opens the message centre from the bell on the home screen and checks both of its lists. Chat
 * conversations are fed by adding a received text message to a local chat conversation; system
 * messages come from the service. The first test finds the chat row by the other side's name, then
 * switches to system messages and opens the newest to check its detail screen once text and cover
 * are in. The second pages system messages ten at a time up to twelve, refreshes back to ten and
 * pulls offline.
 */
package cn.melvirio.mibabadriver;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.MessageActivity;
import cn.melvirio.mibabadriver.activity.SystemMessageDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageCentreTest extends AppTest {

	@Test
	public void bellShowsChatsAndSystemMessagesAndOpensOne() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		EMChatManager.getInstance().getConversation("user101")
				.addMessage(EMMessage.createTxtReceiveMessage("师傅，几点到？", "user101"));
		click(home, R.id.fl_message);
		final MessageActivity centre = next(home, MessageActivity.class);

		final ListView chats = (ListView) centre.findViewById(R.id.lv_conversation);
		waitFor("the shipper's chat", new Callable<Boolean>() {
			public Boolean call() {
				return row(chats, "user101") != null;
			}
		});
		assertEquals("师傅，几点到？", ((TextView) row(chats, "user101").findViewById(R.id.tv_conversation_last)).getText().toString());

		centre.findViewById(R.id.tv_winning_record_state_right).performClick();
		PullToRefreshListView list = (PullToRefreshListView) centre.findViewById(R.id.listview);
		waitForRows(list, 10);
		View newest = row(list, 0);
		assertEquals("平台公告：春节期间运营安排", ((TextView) newest.findViewById(R.id.tv_system_message_title)).getText().toString());
		assertEquals("未读", ((TextView) newest.findViewById(R.id.tv_system_message_is_read)).getText().toString());

		tapRow(list, 0);
		final SystemMessageDetailActivity detail = next(centre, SystemMessageDetailActivity.class);
		waitFor("the message and its cover", new Callable<Boolean>() {
			public Boolean call() {
				Drawable cover = ((ImageView) detail.findViewById(R.id.iv_message_cover)).getDrawable();
				// Title and cover are awaited in one condition, so the assertions below run only
				// once both are present.
				return text(detail, R.id.tv_message_title).length() > 0 && cover != null;
			}
		});
		assertEquals("平台公告：春节期间运营安排", text(detail, R.id.tv_message_title));
		assertEquals("示例货运运营中心", text(detail, R.id.tv_message_sub_title));
		assertTrue(text(detail, R.id.tv_message_content).startsWith("尊敬的司机师傅：这是第12条系统消息"));
		assertTrue(text(detail, R.id.tv_message_time).length() > 0);
	}

	@Test
	public void systemMessagesComeTenAPageUntilNoMore() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		click(home, R.id.fl_message);
		MessageActivity centre = next(home, MessageActivity.class);
		centre.findViewById(R.id.tv_winning_record_state_right).performClick();
		PullToRefreshListView list = (PullToRefreshListView) centre.findViewById(R.id.listview);
		waitForRows(list, 10);

		pull(list, true);
		// Twelve messages in all: the second page brings the last two.
		waitForRows(list, 12);
		pull(list, true);
		waitForToast("没有更多了");
		assertEquals(12, rows(list));

		pull(list, false);
		// The refresh replaces the list with page 1, so twelve rows drop back to ten.
		waitForRows(list, 10);

		// offline a pull ends at once
		network(false);
		pull(list, false);
		waitForToast("当前网络不可用");
		waitFor("the pull to end", () -> !list.isRefreshing());
		network(true);
	}

	private void waitForRows(final PullToRefreshListView list, final int n) throws Exception {
		final ListView lv = list.getRefreshableView();
		// Besides the row count, at least one child past the header views is required, so rows are
		// laid out on screen before they are read.
		waitFor(n + " rows", () -> rows(list) == n && lv.getChildCount() > lv.getHeaderViewsCount());
	}

	/**
	 * Finds an on-screen conversation row by name. Children without a name view are skipped, and
	 * null means the row is not shown yet, which the caller's waitFor polls on.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_conversation_name);
			if (tv != null && name.equals(tv.getText().toString())) return list.getChildAt(i);
		}
		return null;
	}
}
