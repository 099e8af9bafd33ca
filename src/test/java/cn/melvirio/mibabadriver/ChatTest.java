/*
 * Tests the chat screen and the places that open it: the current-task card on the home screen, the
 * grab list, the order list and the message centre. Each test logs in, opens a chat with an
 * order's shipper, checks the peer given in the intent and the title, and sends text. It then
 * checks that the message centre lists that conversation first, with the sent text as its last
 * message.
 */
package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.MessageActivity;
import cn.melvirio.mibabadriver.activity.OrderListActivity;
import cn.melvirio.mibabadriver.hxchat.activity.ChatActivity;

import static org.junit.Assert.assertEquals;

/** Chat with the shipper of an order, and the conversation in the message centre. */
public class ChatTest extends AppTest {

	@Test
	public void aMessageToTheShipperShowsInTheChatAndInTheMessageCentre() throws Exception {
		final MainActivity home = login(DRIVER, PASSWORD);
		waitFor("current task card", new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the home task card has loaded its order state; the conversation
				// button that is tapped next belongs to that card.
				return text(home, R.id.tv_order_state).equals("已接货"); // order 1005 of 刘女士
			}
		});
		click(home, R.id.tv_conversation);
		ChatActivity chat = next(home, ChatActivity.class);
		assertEquals("刘女士", text(chat, R.id.tv_title_bar_title));
		// Message count before sending, so the test can show that an empty send adds nothing.
		int shown = ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount();
		click(chat, R.id.tv_chat_send); // nothing typed: nothing sent
		assertEquals(shown, ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount());
		type(chat, R.id.et_chat_content, "我十分钟后到装货地");
		click(chat, R.id.tv_chat_send);
		assertEquals("", text(chat, R.id.et_chat_content));
		assertEquals("我十分钟后到装货地", lastMessage(chat));
		chat.onBackPressed();

		click(home, R.id.fl_message);
		MessageActivity centre = next(home, MessageActivity.class);
		View newest = conversation(centre);
		assertEquals("刘女士", text(newest, R.id.tv_conversation_name));
		assertEquals("我十分钟后到装货地", text(newest, R.id.tv_conversation_last));
		((ListView) centre.findViewById(R.id.lv_conversation)).performItemClick(newest, 0, 0);
		ChatActivity again = next(centre, ChatActivity.class);
		assertEquals("刘女士", text(again, R.id.tv_title_bar_title));
		assertEquals("我十分钟后到装货地", lastMessage(again));
	}

	@Test
	public void theOrderListAndTheGrabListOpenTheChatWithTheirShipperByName() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		// Taps the conversation button on the first row of the grab list; the chat gets its peer
		// from the userId extra.
		click(row(pool(home), 0), R.id.tv_conversation); // order 1016 of 王先生 (user101)
		ChatActivity chat = next(home, ChatActivity.class);
		assertEquals("user101", chat.getIntent().getStringExtra("userId"));
		assertEquals("王先生", text(chat, R.id.tv_title_bar_title));

		openTab(home, 0);
		OrderListActivity orders = orders(home, R.id.tv_orderlist_manager);
		// In the order list the chat action is the row's second button, whose label is checked
		// before the tap.
		View r = row(tab(orders, 0), 2); // order 1003 of 陈经理 (user104)
		assertEquals("交流", text(r, R.id.tv_order_btn2));
		click(r, R.id.tv_order_btn2);
		chat = next(orders, ChatActivity.class);
		assertEquals("user104", chat.getIntent().getStringExtra("userId"));
		assertEquals("陈经理", text(chat, R.id.tv_title_bar_title));
		type(chat, R.id.et_chat_content, "明天上午装货");
		click(chat, R.id.tv_chat_send);
		// Both screens are closed so the home activity is in front again before the message centre
		// opens.
		chat.onBackPressed();
		orders.onBackPressed();

		click(home, R.id.fl_message);
		View newest = conversation(next(home, MessageActivity.class));
		assertEquals("陈经理", text(newest, R.id.tv_conversation_name));
		assertEquals("明天上午装货", text(newest, R.id.tv_conversation_last));
	}

	/** The newest conversation in the chat tab of the message centre. */
	private View conversation(MessageActivity centre) throws Exception {
		final ListView conversations = (ListView) centre.findViewById(R.id.lv_conversation);
		// Conversations load after the screen opens, so the list is polled until at least one row
		// is drawn.
		waitFor("conversation listed", new Callable<Boolean>() {
			public Boolean call() {
				return conversations.getChildCount() > 0;
			}
		});
		return conversations.getChildAt(0);
	}

	private String lastMessage(Activity chat) {
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		// The last adapter position holds the newest message; getView with no view to reuse builds
		// a fresh row, so this works even when that row is off screen.
		int last = lv.getAdapter().getCount() - 1;
		return ((android.widget.TextView) lv.getAdapter().getView(last, null, lv).findViewById(R.id.tv_chat_text)).getText().toString();
	}
}
