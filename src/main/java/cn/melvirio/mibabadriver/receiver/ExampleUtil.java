/*
 * Checks JPush alias and tag strings against an allowed character set, and reports whether an
 * active network is connected.
 */
package cn.melvirio.mibabadriver.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/** JPush 别名/标签的校验和网络状态 */
public class ExampleUtil {

	/**
	 * 别名、标签只能由字母、数字、下划线、汉字和 @!#$&*+=.|- 组成；
	 * '-' 也允许，退出登录时用别名 "-1" 清除。
	 */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|-]+$");

	public static boolean isValidTagAndAlias(String s) {
		// matches() needs the whole string to fit, and + needs at least one character: "-1"
		// passes, while "" and "a b" fail.
		return TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
