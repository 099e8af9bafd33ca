package cn.melvirio.mibabadriver;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.melvirio.mibabadriver.activity.MessageActivity;
import cn.melvirio.mibabadriver.activity.SystemMessageDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageCentreTest extends AppTest {

	/** The shipper's chat lives in the chat stand-in's memory: drop it (as logging out does) so later tests start without it. */
	@After
	public void dropChats() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		EMChatManager.getInstance().logout(new EMCallBack() {
			public void onSuccess() { done.countDown(); }
			public void onError(int code, String message) { done.countDown(); }
			public void onProgress(int progress, String status) { }
		});
		done.await(5, TimeUnit.SECONDS);
	}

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
		final ListView list = ((PullToRefreshListView) centre.findViewById(R.id.listview)).getRefreshableView();
		waitForRows(list, 10);
		View newest = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("平台公告：春节期间运营安排", ((TextView) newest.findViewById(R.id.tv_system_message_title)).getText().toString());
		assertEquals("未读", ((TextView) newest.findViewById(R.id.tv_system_message_is_read)).getText().toString());

		list.performItemClick(newest, 1, 0);
		final SystemMessageDetailActivity detail = next(centre, SystemMessageDetailActivity.class);
		waitFor("the message and its cover", new Callable<Boolean>() {
			public Boolean call() {
				Drawable cover = ((ImageView) detail.findViewById(R.id.iv_message_cover)).getDrawable();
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
		PullToRefreshListView pull = (PullToRefreshListView) centre.findViewById(R.id.listview);
		ListView list = pull.getRefreshableView();
		waitForRows(list, 10);

		pull(pull, false);
		waitForRows(list, 12);
		pull(pull, false);
		waitForToast("没有更多了");
		assertEquals(12, rows(list));

		pull(pull, true);
		waitForRows(list, 10);
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == n && list.getChildCount() > list.getHeaderViewsCount();
			}
		});
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_conversation_name);
			if (tv != null && name.equals(tv.getText().toString())) return list.getChildAt(i);
		}
		return null;
	}

	/** The user's swipe: down at the top of the list (refresh), or up at its end (next page). */
	private void pull(PullToRefreshListView pull, final boolean down) throws Exception {
		final ListView list = pull.getRefreshableView();
		final int target = down ? list.getHeaderViewsCount() : list.getCount() - list.getFooterViewsCount() - 1;
		list.setSelection(target);
		waitFor("the list scrolled", new Callable<Boolean>() {
			public Boolean call() {
				return down ? list.getFirstVisiblePosition() <= target : list.getLastVisiblePosition() >= target;
			}
		});
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f, step = down ? 40 : -40;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 15; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + 15 * step, 0));
	}
}
