/*
 * Reads and writes single values in one private SharedPreferences file, choosing the typed call
 * from the runtime class of the value.
 */
package cn.melvirio.mibabadriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置，全部存在一个 SharedPreferences 文件里。
 * 值的类型由写入的对象决定，读取时由默认值的类型决定。
 */
public class SpUtils {

	private static final String NAME = "mibabadriver_config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** value 为 null 时删除该 key，之后 getData 返回默认值 */
	public static void putData(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// Any other type is stored as its text: a Long 5L is stored as "5" and reads back only
			// with a String default.
			editor.putString(key, value.toString());
		}
		// apply updates memory at once and writes to disk in the background.
		editor.apply();
	}

	public static Object getData(Context context, String key, Object defValue) {
		SharedPreferences sp = getSp(context);
		if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		}
		// A null default also lands here and gives null for a missing key; a key stored as another
		// type makes SharedPreferences throw ClassCastException.
		return sp.getString(key, (String) defValue);
	}

	public static void clearData(Context context) {
		getSp(context).edit().clear().apply();
	}
}
