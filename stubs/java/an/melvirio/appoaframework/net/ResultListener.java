package an.melvirio.appoaframework.net;

// Stand-in for the maker's framework (an.melvirio.appoaframework): outcome of NetUtils.request.

import com.android.volley.VolleyError;

import java.util.List;

public interface ResultListener<T> {

	/** filter返回的JSON数组解析后的数据 */
	void onSuccess(List<T> datas);

	/** filter返回null(或处理出错), result为原始响应 */
	void onFilterError(String result);

	/** 网络请求失败 */
	void onError(VolleyError error);
}
