package cn.jpush.android.api;

// Stand-in for the JPush push SDK: no push server is reachable here. init() gives this install a
// stable registration id (kept in the stand-in's own SharedPreferences); setAliasAndTags() keeps
// the alias/tags there and answers the callback with code 0 and what it was given.

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	private static final String TAG = "JPush";
	private static final String PREFS = "jpush_standin";
	private static final String KEY_RID = "registration_id";
	private static final String KEY_ALIAS = "alias";
	private static final String KEY_TAGS = "tags";

	private static boolean debug;

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 注册: 第一次为本安装生成注册id */
	public static void init(Context context) {
		SharedPreferences sp = prefs(context);
		if (TextUtils.isEmpty(sp.getString(KEY_RID, null))) {
			String rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			sp.edit().putString(KEY_RID, rid).apply();
		}
		if (debug) {
			Log.d(TAG, "init, registration id " + sp.getString(KEY_RID, ""));
		}
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/** 注册id; 没有init过时为空字符串 */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_RID, "");
	}

	/** alias或tags为null时保持原值 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (alias != null) {
			editor.putString(KEY_ALIAS, alias);
		}
		if (tags != null) {
			editor.putStringSet(KEY_TAGS, new LinkedHashSet<String>(tags));
		}
		editor.apply();
		if (debug) {
			Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
		}
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
