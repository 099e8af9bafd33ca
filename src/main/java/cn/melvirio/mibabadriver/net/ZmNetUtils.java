/*
 * Keeps one Volley RequestQueue for the whole process, created on the first request, and forwards
 * the network check and the no-network dialog to AppUtils.
 */
package cn.melvirio.mibabadriver.net;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Context;

import cn.melvirio.mibabadriver.utils.AppUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** 网络状态和一个全进程共用的 Volley 请求队列 */
public class ZmNetUtils {

	private static RequestQueue mRequestQueue;

	public static boolean isNetworkConnect(Context context) {
		return AppUtils.isConn(context);
	}

	/** 无网络提示，可进入系统网络设置 */
	public static void setNetworkConnect(Context context) {
		AppUtils.setNetworkMethod(context);
	}

	/** 加入请求队列；队列在第一次请求时用应用的 Context 创建 */
	public static <T> void request(Request<T> request) {
		// Created lazily, so no setup call is needed before the first request; the queue then
		// stays for the life of the process.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(MyUtils.getContext());
		}
		mRequestQueue.add(request);
	}
}
