package an.melvirio.appoaframework.net;

// Stand-in for the maker's framework (an.melvirio.appoaframework): form POST through Volley.
// The body is read as UTF-8 and given to filter.handle() on the main thread; a null result goes to
// listener.onFilterError(body), a string result is parsed as a JSON array of clazz for onSuccess;
// a network failure goes to listener.onError only.

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class NetUtils {

	private static final String TAG = "NetUtils";

	private static RequestQueue sQueue;
	/** 创建队列时的Application; 换了Application(新进程)就重建队列 */
	private static Context sQueueContext;

	private static synchronized RequestQueue getQueue() {
		Context ctx = MyUtils.getContext();
		if (sQueue == null || sQueueContext != ctx) {
			if (sQueue != null) {
				sQueue.stop();
			}
			sQueue = Volley.newRequestQueue(ctx);
			sQueueContext = ctx;
		}
		return sQueue;
	}

	public static <T> void request(String url, final Map<String, String> params, final Class<T> clazz,
			final ResultFilter<String> filter, final ResultListener<T> listener) {
		Request<String> req = new Request<String>(Request.Method.POST, url, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String body;
				try {
					body = new String(response.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					body = new String(response.data);
				}
				return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			protected void deliverResponse(String body) {
				String ret = null;
				try {
					ret = filter.handle(body);
				} catch (Exception e) {
					Log.e(TAG, "filter.handle failed for " + getUrl(), e);
				}
				if (ret == null) {
					listener.onFilterError(body);
					return;
				}
				List<T> datas;
				try {
					datas = JSON.parseArray(ret, clazz);
				} catch (Exception e) {
					Log.e(TAG, "not a JSON array of " + clazz.getName() + ": " + ret, e);
					listener.onFilterError(body);
					return;
				}
				listener.onSuccess(datas);
			}
		};
		req.setShouldCache(false);
		getQueue().add(req);
	}
}
