/*
 * Writes debug-level logcat lines, under the fixed app tag or a tag the caller gives.
 */
package cn.melvirio.mibabadriver.utils;

import android.util.Log;

/** 调试日志 */
public class LogUtil {

	private static final String TAG = "mibabadriver";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
