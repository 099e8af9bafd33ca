/*
 * Sends HTTP requests through one shared Volley queue by wrapping URL, parameters and callbacks in
 * a Request.
 */
package cn.melvirio.mibabadriver.utils;

import an.melvirio.appoaframework.utils.MyUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class MyHttpUtils {

	/**
	 * Built during class initialization, so MyUtils.getContext() must already return a context
	 * when this class is first touched.
	 */
	private static RequestQueue mRequestQueue = Volley
			.newRequestQueue(MyUtils.getContext());

	public static void request(String url, final Map<String, String> params,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		Request req = new Request(url, listener, errorListener, params);
		mRequestQueue.add(req);
	}
}
