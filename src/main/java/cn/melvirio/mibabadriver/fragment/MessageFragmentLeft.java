/*
 * Lists chat conversations that contain at least one message, newest first, and opens ChatActivity
 * for the one tapped. The adapter is built over the conversations field, and refresh refills that
 * same list in place before notifying. refresh runs on every onResume, which also covers coming
 * back from a chat. Displayed names come from nicknames saved in preferences, which ChatActivity
 * writes.
 */
package cn.melvirio.mibabadriver.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.adapter.ZmAdapter;
import cn.melvirio.mibabadriver.adapter.ZmHolder;
import cn.melvirio.mibabadriver.hxchat.activity.ChatActivity;
import cn.melvirio.mibabadriver.utils.SpUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息中心左边：聊天会话列表
 */
public class MessageFragmentLeft extends BaseFragment {

	/**
	 * Shared by the adapter and the click handler. It is cleared and refilled rather than
	 * replaced, so the adapter's reference stays valid.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ZmAdapter<EMConversation> adapter;
	private TextView tv_no_conversation;

	@Override
	public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_message_left, null);
	}

	@Override
	public void initViews(View view) {
		ListView lv_conversation = (ListView) view.findViewById(R.id.lv_conversation);
		tv_no_conversation = (TextView) view.findViewById(R.id.tv_no_conversation);
		adapter = new ZmAdapter<EMConversation>(context, conversations) {
			@Override
			public void init(ZmHolder holder, EMConversation item) {
				holder.setText(R.id.tv_conversation_name, getNick(item.getUserName()));
				// Every listed conversation has a last message, because loadConversationList drops
				// the rest.
				holder.setText(R.id.tv_conversation_last, item.getLastMessage().getText());
				int unread = item.getUnreadMsgCount();
				holder.setText(R.id.tv_conversation_unread, unread + "");
				// The unread badge is hidden when the count is zero.
				holder.getView(R.id.tv_conversation_unread).setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public int setLayout() {
				return R.layout.item_conversation;
			}
		};
		lv_conversation.setAdapter(adapter);
		lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match the adapter rows because the adapter and this handler read the
				// same list.
				String userName = conversations.get(position).getUserName();
				startActivity(new Intent(context, ChatActivity.class).putExtra("userId", userName)
						.putExtra("nick", getNick(userName)));
			}
		});
	}

	@Override
	public void initData() {
		// 列表在 onResume 里读取，从聊天返回时也会刷新
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		conversations.clear();
		conversations.addAll(loadConversationList());
		adapter.notifyDataSetChanged();
		// The empty hint shows only when no conversation has a message.
		tv_no_conversation.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
	}

	// 对方昵称：进入聊天前保存的 "Nick"+账号，没有就用账号
	private String getNick(String userName) {
		String nick = (String) SpUtils.getData(context, "Nick" + userName, "");
		return TextUtils.isEmpty(nick) ? userName : nick;
	}

	/**
	 * 有消息的会话，最近的在前；没有会话时为空列表
	 */
	public static List<EMConversation> loadConversationList() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		// Skipping conversations without a last message also keeps the comparator below from
		// reading a null.
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getLastMessage() != null) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				long t1 = c1.getLastMessage().getMsgTime();
				long t2 = c2.getLastMessage().getMsgTime();
				// Sorts descending by last message time. Example: times 200 and 100 return -1, so
				// the 200 conversation comes first; equal times return 0.
				return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
			}
		});
		return list;
	}
}
