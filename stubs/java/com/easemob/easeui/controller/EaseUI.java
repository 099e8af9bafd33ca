/*
 * Stand-in for the Easemob EaseUI kit: its set-up entry point. The in-memory chat stand-in
 * (com.easemob.chat.EMChatManager) needs no set-up, so init has nothing to do.
 */
package com.easemob.easeui.controller;

import android.content.Context;

public class EaseUI {

	private static final EaseUI instance = new EaseUI();

	public static EaseUI getInstance() {
		return instance;
	}

	public void init(Context context) {
	}
}
