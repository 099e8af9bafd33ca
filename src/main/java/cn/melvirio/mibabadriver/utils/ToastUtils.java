/*
 * Shows a short Toast with the given message.
 */
package cn.melvirio.mibabadriver.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/** 短时提示，只在主线程调用 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
