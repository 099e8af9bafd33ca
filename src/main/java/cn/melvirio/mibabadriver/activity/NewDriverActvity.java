/*
 * Shows a web page in a WebView under one of two titles, chosen by the int "type" intent extra.
 * Type 1 fetches HTML from a web service; any other value only sets the guide title and loads
 * nothing. The fetch needs a network connection, shows a loading dialog, parses the body with
 * fastjson inside the ResultFilter and writes the first data entry's driver_aboutUs HTML to the
 * WebView with a style rule in front. type is read in initViews and used again in initData, so
 * initViews must run first.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.AboutUsBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewDriverActvity extends BaseActivity {

	private WebView webView;
	private String driverId;
	/**
	 * Put in front of the fetched HTML so images shrink to the WebView width, with height auto
	 * keeping their aspect ratio.
	 */
	public static String add = "<style> img { max-width:100% ; height:auto;}  </style>";
	private int type;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_newdiver);
	}

	@Override
	public void initViews() {
		webView = (WebView) findViewById(R.id.wb);
		// Defaults to -1 when the extra is missing, which takes the guide-title branch.
		type = getIntent().getIntExtra("type", -1);
		if (type == 1) {
			AtyUtils.initTitleBar(mActivity, true, "关于示例货运", "", false, null);
		} else {
			AtyUtils.initTitleBar(mActivity, true, "新手指南", "", false, null);
		}
	}

	@Override
	public void initData() {
		// Read from the "userid" key, with "0" as the fallback, and sent both as driver_id and as
		// the AES-encoded token.
		driverId = (String) SpUtils.getData(mActivity, "userid", "0");
		if (type == 1) {
			getUsMessage();
		}
	}

	// 请求关于我们的信息
	private void getUsMessage() {
		// Checked before the dialog is shown, so nothing is left on screen while offline.
		if (!AppUtils.isConn(mActivity)) {
			ToastUtils.showToast(mActivity, "当前网络不可用,请检查网络设置");
		} else {
			ShowDialog("加载中...");
			Map<String, String> params = new HashMap<>();
			params.put("token", AESUtils.encode(driverId));
			params.put("driver_id", driverId);
			NetUtils.request("http://api.freight.example/driver_appws.asmx/Get00AppInfo", params, AboutUsBean.class,
					new ResultFilter() {
						@Override
						public String handle(String json) {
							LogUtil.d("json : " + json);
							// An empty body skips parsing, and the filter returns null on every
							// path.
							if (!TextUtils.isEmpty(json)) {
								AboutUsBean aboutUsBean = JSON.parseObject(json,
										AboutUsBean.class);
								// Here the code is compared as an int after fastjson mapping; any
								// other code leaves the WebView empty.
								if (aboutUsBean.code == 200) {
									AboutUsBean.DataBean data = aboutUsBean.data.get(0);
									// Only the first data entry is used; a null base URL is
									// passed, and the content is the style rule followed by
									// driver_aboutUs.
									webView.loadDataWithBaseURL(null, add + data.driver_aboutUs,
											"text/html", "UTF-8", null);
								}
							}
							return null;
						}
					}, new ResultListener<AboutUsBean>() {
						@Override
						public void onFilterError(String result) {
							// Closes the loading dialog without a message when the filter reports
							// a result error.
							dismissDialog();
						}

						@Override
						public void onSuccess(List<AboutUsBean> temp) {

						}

						@Override
						public void onError(VolleyError error) {
							// Closes the dialog, logs the Volley error and tells the user the
							// network failed.
							dismissDialog();
							LogUtil.d("error : " + error.toString());
							ToastUtils.showToast(mActivity, "网络出问题了");
						}
					});
		}
	}
}
