package cn.jpush.android.api;

// Stand-in for the JPush push SDK: result of JPushInterface.setAliasAndTags (code 0 = success,
// 6002 = timeout).

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
