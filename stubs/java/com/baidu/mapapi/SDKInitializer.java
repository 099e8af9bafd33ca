package com.baidu.mapapi;

// Stand-in for the Baidu map SDK: the app shows no map, so there is no engine to start and
// initialize() has nothing to do (no key check either).

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
