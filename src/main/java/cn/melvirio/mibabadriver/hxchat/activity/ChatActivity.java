/*
 * Text chat with one peer account. initViews resolves the title from the "nick" extra or the saved
 * nickname, saves a passed nickname for the conversation list, and builds a list adapter over the
 * messages field. initData gets the SDK conversation for the peer. refresh runs on every onResume
 * and after each send; it marks the conversation read and reloads all its messages into that list.
 * sendText sends through the SDK and reports failures as a toast.
 */
package cn.melvirio.mibabadriver.hxchat.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.adapter.ZmAdapter;
import cn.melvirio.mibabadriver.adapter.ZmHolder;
import cn.melvirio.mibabadriver.hxchat.HxUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 与货主聊天。extras: userId 对方环信账号, nick 对方昵称
 */
public class ChatActivity extends BaseActivity {

	private String userId;
	private ListView lv_chat;
	private EditText et_chat_content;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ZmAdapter<EMMessage> adapter;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	public void initViews() {
		userId = getIntent().getStringExtra("userId");
		String nick = getIntent().getStringExtra("nick");
		if (TextUtils.isEmpty(nick)) {
			// With no nick extra, the saved nickname is used; if that is also empty, the title
			// falls back to the account id below.
			nick = (String) SpUtils.getData(mActivity, "Nick" + userId, "");
		} else {
			// 会话列表按 "Nick"+账号 显示对方昵称；订单列表进来时没有保存过
			SpUtils.putData(mActivity, "Nick" + userId, nick);
		}
		if (TextUtils.isEmpty(nick)) {
			nick = userId;
		}
		AtyUtils.initTitleBar(mActivity, true, nick, "", false, null);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat_content = (EditText) findViewById(R.id.et_chat_content);
		// 自己发的靠右，对方发的靠左
		adapter = new ZmAdapter<EMMessage>(mActivity, messages) {
			@Override
			public void init(ZmHolder holder, EMMessage item) {
				TextView tv_text = holder.getView(R.id.tv_chat_text);
				tv_text.setText(item.getText());
				// The gravity only aligns text inside the row.
				tv_text.setGravity(item.direct() == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
			}

			@Override
			public int setLayout() {
				return R.layout.item_chat_message;
			}
		};
		lv_chat.setAdapter(adapter);
		findViewById(R.id.tv_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
	}

	@Override
	public void initData() {
		conversation = EMChatManager.getInstance().getConversation(userId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	// 重新读取会话消息并标为已读
	private void refresh() {
		// Because every resume marks the conversation read, its unread badge in the conversation
		// list is zero after returning from here.
		conversation.markAllMessagesAsRead();
		messages.clear();
		// Refilled in place so the adapter's reference to this list stays valid.
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Jumps to the newest message, which is last in the list.
		lv_chat.setSelection(messages.size() - 1);
	}

	private void sendText() {
		// Input is trimmed, so text made only of whitespace sends nothing and the field is left as
		// is.
		String content = et_chat_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, userId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(final int code, String error) {
				// runOnUiThread shows the toast on the main thread, whatever thread the SDK
				// callback runs on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(mActivity, "发送失败：" + HxUtils.getErrorMsg(code));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The field is cleared and the list reloaded right after the send call, without waiting
		// for the callback; a failure shows up only as the toast.
		et_chat_content.setText("");
		refresh();
	}

}
