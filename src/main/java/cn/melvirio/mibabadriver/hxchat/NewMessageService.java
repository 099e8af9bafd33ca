/*
 * Service that does no work of its own. START_STICKY asks the system to recreate it after it is
 * killed.
 */
package cn.melvirio.mibabadriver.hxchat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 新消息服务：由 MainActivity 启动，退出登录时停止。
 * 聊天消息保存在环信 SDK 中，这里只保持服务运行。
 */
public class NewMessageService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding; the service is used only through startService.
		return null;
	}
}
