/*
 * A Volley StringRequest fixed to POST that sends the given map as form fields through getParams
 * and returns the body as a string.
 */
package cn.melvirio.mibabadriver.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 表单 POST 请求（MyHttpUtils 使用），响应体按 UTF-8 解码成字符串。
 * 不走缓存、超时不重发，避免同一个表单被提交两次。
 */
public class Request extends StringRequest {

	private Map<String, String> params;

	public Request(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, listener, errorListener);
		this.params = params;
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
	}

	@Override
	protected Map<String, String> getParams() {
		// A null map means the request is sent with no form body.
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Always decodes as UTF-8 and ignores any charset in the Content-Type header, which
		// StringRequest would otherwise use.
		String body = new String(response.data, StandardCharsets.UTF_8);
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}
}
