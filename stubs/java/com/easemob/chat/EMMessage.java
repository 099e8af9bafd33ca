/*
 * Stand-in for the Easemob chat SDK: a text message.
 */
package com.easemob.chat;

public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	String from;
	final String to;
	private final String text;
	private final Direct direct;
	private final long msgTime = System.currentTimeMillis();
	boolean unread;

	private EMMessage(String from, String to, String text, Direct direct) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.direct = direct;
		this.unread = direct == Direct.RECEIVE;
	}

	/** A text message to send to the given user (EMChatManager.sendMessage fills in the sender). */
	public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
		return new EMMessage(null, toChatUsername, content, Direct.SEND);
	}

	/** A text message received from the given user; it starts unread. */
	public static EMMessage createTxtReceiveMessage(String content, String fromUsername) {
		return new EMMessage(fromUsername, EMChatManager.getInstance().getCurrentUser(), content, Direct.RECEIVE);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public Direct direct() {
		return direct;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean isUnread() {
		return unread;
	}
}
