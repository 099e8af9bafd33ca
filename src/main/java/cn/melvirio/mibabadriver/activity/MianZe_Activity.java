/*
 * Shows the user agreement in a WebView and refreshes it from the server. The HTML already cached
 * in MyApplication.driver_zcxy is shown at once in initViews. initData then requests the app info.
 * When the reply has code 200, the agreement text from the first data entry replaces the cached
 * copy and is loaded again.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.AboutUsBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MianZe_Activity extends BaseActivity {

	String type;
	private WebView wb;
	String netstring;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_mianze);
	}

	@Override
	public void initViews() {
		type = getIntent().getStringExtra("type");
		AtyUtils.initTitleBar(mActivity, true, "用户协议", "", false, null);
		wb = (WebView) findViewById(R.id.wb);
		// Loads whatever agreement HTML is cached so the page is not blank while the request runs;
		// the filter below reloads it with the fresh text.
		wb.loadDataWithBaseURL(null, MyApplication.driver_zcxy, "text/html", "UTF-8", null);
	}

	@Override
	public void initData() {
		getphone();
	}

	private void getphone() {
		Map<String, String> params = new HashMap<String, String>();
		// Authenticates with the driver id plus an AESUtils-encoded copy of the same id.
		params.put("token", AESUtils.encode(MyApplication.mID));
		params.put("driver_id", MyApplication.mID);
		NetUtils.request("http://api.example/driver_appws.asmx/Get00AppInfo", params, AboutUsBean.class, new ResultFilter() {
			@Override
			public String handle(String json) {
				if (!TextUtils.isEmpty(json)) {
					AboutUsBean aboutUsBean = JSON.parseObject(json, AboutUsBean.class);
					if (aboutUsBean.code == 200) {
						// Takes only data.get(0), so it assumes the list has at least one entry.
						// Storing the result in the static field means later visits start from
						// this newer copy.
						MyApplication.driver_zcxy = aboutUsBean.data.get(0).driver_zcxy;
						wb.loadDataWithBaseURL(null, MyApplication.driver_zcxy, "text/html", "UTF-8", null);
					}
				}
				return null;
			}
		}, new ResultListener<AboutUsBean>() {
			@Override
			public void onSuccess(List<AboutUsBean> temp) {
			}

			@Override
			public void onFilterError(String result) {
			}

			@Override
			public void onError(VolleyError error) {
				// Errors are only logged, so the page keeps showing the cached agreement.
				LogUtil.d("error : " + error.toString());
			}
		});
	}
}
