/*
 * Wraps one HTTP call whose JSON reply becomes an object of the given class and is handed to a
 * listener. The four-argument constructor builds a POST whose form fields come from getParams. The
 * three-argument one builds a GET with no fields. Both turn caching off and set a 10-second
 * timeout with no retry. Volley calls parseNetworkResponse on its worker thread, then
 * deliverResponse with the parsed value.
 */
package cn.melvirio.mibabadriver.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 返回实体的请求：有参数时表单 POST，没有参数时 GET。
 * 响应体按 UTF-8 解码后用 fastjson 解析成 clazz（空响应体得到 null），解析失败走 ErrorListener。
 * 不走缓存、超时不重发。
 */
public class ZmBeanRequest<T> extends Request<T> {

	private Map<String, String> params;
	private Class<T> clazz;
	private Response.Listener<T> listener;

	public ZmBeanRequest(String url, Map<String, String> params, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = params;
		this.clazz = clazz;
		this.listener = listener;
		setShouldCache(false);
		// 10000 ms timeout, 0 retries, backoff multiplier 1: a slow server gives one timeout error
		// instead of a second send.
		setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
	}

	public ZmBeanRequest(String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, StandardCharsets.UTF_8);
			return Response.success(JSON.parseObject(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
