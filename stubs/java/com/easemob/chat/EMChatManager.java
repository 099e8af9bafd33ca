/*
 * Stand-in for the Easemob chat SDK: the chat client. There is no chat server here; login
 * accepts any non-empty user and password, and the conversations with the messages the app
 * sends (and any added with EMConversation.addMessage) live in memory until logout.
 * Callbacks answer on a background thread, as the SDK does.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMError;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String user, final String pwd, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (user == null || user.length() == 0) {
					callback.onError(EMError.INVALID_USER_NAME, "username is empty");
				} else if (pwd == null || pwd.length() == 0) {
					callback.onError(EMError.INVALID_PASSWORD, "password is empty");
				} else {
					synchronized (EMChatManager.this) {
						currentUser = user;
					}
					callback.onSuccess();
				}
			}
		}).start();
	}

	public void logout(final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (EMChatManager.this) {
					currentUser = null;
					conversations.clear();
				}
				callback.onSuccess();
			}
		}).start();
	}

	/** The logged-in user, null when nobody is. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The conversation with the given peer, created empty when there is none yet. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** A copy of all conversations, keyed by peer user name. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new HashMap<String, EMConversation>(conversations);
	}

	/**
	 * Puts the message into its conversation at once (when somebody is logged in) and reports
	 * the outcome on a background thread.
	 */
	public void sendMessage(EMMessage message, final EMCallBack callback) {
		final boolean sent;
		synchronized (this) {
			sent = currentUser != null;
			if (sent) {
				message.from = currentUser;
				getConversation(message.to).addMessage(message);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (sent) {
					callback.onSuccess();
				} else {
					callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
				}
			}
		}).start();
	}
}
