/*
 * Collects a written reason from the driver and submits it for an order, either as a refusal (type
 * 1) or as a dispatch request (type 2), chosen by the Intent extra "type". On a 200 reply it sets
 * the activity result to RESULT_OK, starts a second request that sets the driver's status value to
 * "1", and finishes. refuseOrder relies on driverId and orderId, which initData loads from saved
 * preferences and from the Intent extra "orderId".
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.Bean;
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

public class RefuseOrderActivity extends BaseActivity {
	
	private EditText et_content;
	private TextView tv_commit;
	private String driverId;
	private String orderId;
	/**
	 * Comes from the Intent extra "type" and is 0 when absent; 1 and 2 select both the title and
	 * the endpoint.
	 */
	private int type;
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_refuse_order);
	}

	@Override
	public void initViews() {
		type = getIntent().getIntExtra("type", 0);
		// Values other than 1 or 2 skip initTitleBar entirely.
		switch (type) {
		case 1:
			AtyUtils.initTitleBar(mActivity, true, "拒单理由", "", false, null);
			break;
		case 2:
			AtyUtils.initTitleBar(mActivity, true, "申请调度", "", false, null);
			break;
		}
		et_content = (EditText) findViewById(R.id.et_refure_content);
		tv_commit = (TextView) findViewById(R.id.tv_refuse_commit);
		tv_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseOrder();
			}
		});
	}

	@Override
	public void initData() {
		// "0" is used when no "userid" has been saved.
		driverId = (String) SpUtils.getData(mActivity, "userid", "0");
		orderId = getIntent().getStringExtra("orderId");
	}

	private void refuseOrder() {
		// Connectivity and a non-empty trimmed reason are checked before any dialog is shown, so a
		// rejected tap only shows a toast.
		if (!AppUtils.isConn(mActivity)) {
			ToastUtils.showToast(mActivity, "当前网络不可用");
			return;
		}
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(mActivity, "请输入理由");
			return;
		}
		// Stays the empty string for any type other than 1 or 2.
		String url = "";
		switch (type) {
		case 1:
			url = "http://api.freight.example/driver_appws.asmx/Get02OrderRefuse";
			break;
		case 2:
			url = "http://api.freight.example/driver_appws.asmx/Get02OrderDispatch";
			break;
		}
		ShowDialog("提交中...");
		Map<String, String> params = new HashMap<>();
		// The token is AESUtils.encode of the driver id, the same scheme updateWorkState uses.
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		params.put("order_id", orderId);
		params.put("content", content);
		NetUtils.request(url, params, Bean.class, new ResultFilter() {

			@Override
			public String handle(String json) {
				dismissDialog();
				LogUtil.d("json :\u3000" + json);
				if (TextUtils.isEmpty(json)) {
					ToastUtils.showToast(mActivity, "网络出问题了");
				} else {
					Bean bean = JSON.parseObject(json, Bean.class);
					// setResult runs before finish so the caller receives RESULT_OK, and
					// updateWorkState starts its status request before finish is called.
					if (bean.code == 200) {
						ToastUtils.showToast(mActivity, bean.message);
						setResult(RESULT_OK, new Intent());
						updateWorkState("1");
						finish();
					} else {
						ToastUtils.showToast(mActivity, bean.message + "");
					}
				}
				return null;
			}
		}, new ResultListener<Bean>() {
			@Override
			public void onSuccess(List<Bean> temp) {
			}
			@Override
			public void onError(VolleyError error) {
				dismissDialog();
				ToastUtils.showToast(mActivity, "网络出问题了");
				LogUtil.d("error : " + error.toString());
			}
			@Override
			public void onFilterError(String result) {
				dismissDialog();
			}
		});
	}

	/**
	 * Sends state as status_val for this driver. A 200 reply is only logged and any other code
	 * shows the server message; neither outcome changes this screen's result.
	 */
	private void updateWorkState(String state) {
		ShowDialog("提交中...");
		Map<String, String> params = new HashMap<>();
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		params.put("status_val", state);
		NetUtils.request("http://api.freight.example/driver_appws.asmx/UpdateOrderStatus", params, Bean.class, new ResultFilter() {

			@Override
			public String handle(String json) {
				// As in refuseOrder, the dialog is closed in handle, onError and onFilterError.
				dismissDialog();
				if (TextUtils.isEmpty(json)) {
					ToastUtils.showToast(mActivity, "网络出问题了");
				} else {
					Bean bean = JSON.parseObject(json, Bean.class);
					if (bean.code == 200) {
						LogUtil.d("更改司机状态成功");
					} else {
						ToastUtils.showToast(mActivity, bean.message);
					}
				}
				return null;
			}
		}, new ResultListener<Bean>() {
			@Override
			public void onSuccess(List<Bean> temp) {
			}

			@Override
			public void onError(VolleyError error) {
				dismissDialog();
				ToastUtils.showToast(mActivity, "网络出问题了");
				LogUtil.d("error : " + error.toString());
			}

			@Override
			public void onFilterError(String result) {
				dismissDialog();
			}
		});
	}
}
