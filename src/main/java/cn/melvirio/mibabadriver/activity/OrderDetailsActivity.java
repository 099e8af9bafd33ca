/*
 * Shows one order's details to the logged-in driver and lets the driver evaluate a signed order.
 * initData reads the driver id from preferences and the order id from the "order_id" extra.
 * getData posts both with a token built from the driver id, and its filter parses the JSON and
 * passes the first data item to showOrder. When EvaluateActivity returns RESULT_OK,
 * onActivityResult sets this screen's result to OK and reloads the order, so the new evaluation
 * and button state appear.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.Order;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情；已签收(5)的订单可以去评价，评价成功后返回 RESULT_OK 让调用方刷新
 */
public class OrderDetailsActivity extends BaseActivity {

	/**
	 * Request code for EvaluateActivity, matched again in onActivityResult.
	 */
	private static final int EVALUATE = 1;
	/**
	 * Labels indexed by order status code. Index 0 is blank, so codes 1 to 6 get a label and
	 * showOrder shows nothing for any code outside the array.
	 */
	private static final String[] STATES = { "", "待接单", "已接单", "已接货", "已送达", "已签收", "已完成" };

	private String driverId;
	private String orderId;
	private TextView tv_detail_no;
	private TextView tv_detail_state;
	private TextView tv_detail_time;
	private TextView tv_detail_start;
	private TextView tv_detail_end;
	private TextView tv_detail_goods;
	private TextView tv_detail_distance;
	private TextView tv_detail_price;
	private TextView tv_detail_paytype;
	private TextView tv_detail_shipper;
	private TextView tv_detail_service;
	private TextView tv_detail_remark;
	private TextView tv_detail_evaluate;
	private ImageView iv_detail_voucher;
	private TextView tv_detail_evaluate_btn;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_order_details);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "订单详情", "", false, null);
		tv_detail_no = (TextView) findViewById(R.id.tv_detail_no);
		tv_detail_state = (TextView) findViewById(R.id.tv_detail_state);
		tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);
		tv_detail_start = (TextView) findViewById(R.id.tv_detail_start);
		tv_detail_end = (TextView) findViewById(R.id.tv_detail_end);
		tv_detail_goods = (TextView) findViewById(R.id.tv_detail_goods);
		tv_detail_distance = (TextView) findViewById(R.id.tv_detail_distance);
		tv_detail_price = (TextView) findViewById(R.id.tv_detail_price);
		tv_detail_paytype = (TextView) findViewById(R.id.tv_detail_paytype);
		tv_detail_shipper = (TextView) findViewById(R.id.tv_detail_shipper);
		tv_detail_service = (TextView) findViewById(R.id.tv_detail_service);
		tv_detail_remark = (TextView) findViewById(R.id.tv_detail_remark);
		tv_detail_evaluate = (TextView) findViewById(R.id.tv_detail_evaluate);
		iv_detail_voucher = (ImageView) findViewById(R.id.iv_detail_voucher);
		tv_detail_evaluate_btn = (TextView) findViewById(R.id.tv_detail_evaluate_btn);
		tv_detail_evaluate_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mActivity, EvaluateActivity.class).putExtra("order_id", orderId), EVALUATE);
			}
		});
	}

	@Override
	public void initData() {
		// Falls back to "0" when no user id is saved.
		driverId = (String) SpUtils.getData(mActivity, "userid", "0");
		orderId = getIntent().getStringExtra("order_id");
		getData();
	}

	private void getData() {
		// Without a connection it only shows a toast and returns, before any dialog is opened.
		if (!AppUtils.isConn(mActivity)) {
			ToastUtils.showToast(mActivity, "当前网络不可用");
			return;
		}
		ShowDialog("加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		params.put("order_id", orderId);
		// All handling happens in the ResultFilter: it dismisses the dialog, parses the raw JSON
		// itself and returns null, and onSuccess is empty. onError and onFilterError also dismiss
		// the dialog, so it is closed on every failure path shown.
		NetUtils.request("http://api.example/driver_appws.asmx/Get02OrderInfo", params, Order.class, new ResultFilter() {

			@Override
			public String handle(String json) {
				dismissDialog();
				LogUtil.d("json : " + json);
				if (TextUtils.isEmpty(json)) {
					ToastUtils.showToast(mActivity, "网络出问题了");
				} else {
					Order bean = JSON.parseObject(json, Order.class);
					// Only the first element of data is displayed. A code other than 200, or a
					// null or empty data list, shows the server message instead.
					if (bean.code == 200 && bean.data != null && bean.data.size() > 0) {
						showOrder(bean.data.get(0));
					} else {
						ToastUtils.showToast(mActivity, bean.message + "");
					}
				}
				return null;
			}
		}, new ResultListener<Order>() {
			@Override
			public void onSuccess(List<Order> temp) {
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

	private void showOrder(Order.DataBean t) {
		tv_detail_no.setText("订单编号：" + text(t.no));
		// The bounds check turns an unexpected status, such as -1 or 7, into an empty label
		// instead of an index exception.
		tv_detail_state.setText("订单状态：" + (t.status >= 0 && t.status < STATES.length ? STATES[t.status] : ""));

		// appendLine adds each time only when its value is non-empty, one per line. An order with
		// just three timestamps therefore shows three lines.
		StringBuilder time = new StringBuilder();
		appendLine(time, "下单时间：", t.xd_time);
		appendLine(time, "用车时间：", t.pv_time);
		appendLine(time, "接单时间：", t.jd_time);
		appendLine(time, "接货时间：", t.jh_time);
		appendLine(time, "送达时间：", t.sd_time);
		appendLine(time, "签收时间：", t.qs_time);
		appendLine(time, "完成时间：", t.wc_time);
		tv_detail_time.setText(time.toString());

		tv_detail_start.setText("装货地址：" + text(t.address_z));
		tv_detail_end.setText("卸货地址：" + text(t.address_x));
		// Numeric cargo fields are concatenated directly, while text fields go through text().
		tv_detail_goods.setText("货物：" + text(t.cargo_name) + "/" + t.cargo_weight + "吨  " + t.cargo_volume + "方  "
				+ t.cargo_length + "米");
		// 3已接货之前是预估，之后是实际
		if (t.status <= 3) {
			tv_detail_distance.setText("预估路程：" + t.estimated_total_distance + "公里");
		} else {
			tv_detail_distance.setText("全程：" + t.total_distance + "公里");
		}
		// A positive fixed price in total_cost_diy takes precedence. Otherwise status decides
		// between the estimate and the actual total, using the same cutoff of 3 as the distance.
		// Example: status 2 with total_cost_diy 0 shows the estimated cost.
		if (t.total_cost_diy > 0) {
			tv_detail_price.setText("一口价：" + t.total_cost_diy + "元");
		} else if (t.status <= 3) {
			tv_detail_price.setText("预估费用：" + t.estimated_cost + "元");
		} else {
			tv_detail_price.setText("总费用：" + t.total_cost + "元");
		}
		// 1现付 2到付 3月结 4线上支付
		String[] payWays = { "", "现付", "到付", "月结", "线上支付" };
		// Codes 1 to 4 pick a label; 0 or any other value shows nothing after the prefix.
		tv_detail_paytype.setText("支付方式：" + (t.order_poclear > 0 && t.order_poclear < payWays.length ? payWays[t.order_poclear] : ""));

		if (t.user_info != null) {
			// With no nickname, the shipper is shown as the shipper word followed by the user id.
			String nick = TextUtils.isEmpty(t.user_info.nick_name) ? "货主" + t.user_info.id : t.user_info.nick_name;
			tv_detail_shipper.setText("货主：" + nick + "  " + text(t.user_info.mobile));
		} else {
			tv_detail_shipper.setText("货主：");
		}
		StringBuilder service = new StringBuilder();
		if (t.order_addedService != null) {
			for (Order.DataBean.OrderAddedServiceBean s : t.order_addedService) {
				// Services are joined with a full-width comma, each written as name, space, cost
				// and currency. A null or empty list gives the "none" text below.
				service.append(service.length() > 0 ? "，" : "").append(text(s.type_name)).append(" ").append(s.total_cost).append("元");
			}
		}
		tv_detail_service.setText("增值服务：" + (service.length() > 0 ? service : "无"));
		tv_detail_remark.setText("备注：" + text(t.msg_driver));

		if (TextUtils.isEmpty(t.evaluate_content)) {
			tv_detail_evaluate.setVisibility(View.GONE);
		} else {
			tv_detail_evaluate.setVisibility(View.VISIBLE);
			tv_detail_evaluate.setText("评价：" + t.evaluate_content);
		}
		// 签收凭证
		if (TextUtils.isEmpty(t.voucher_img)) {
			iv_detail_voucher.setVisibility(View.GONE);
		} else {
			iv_detail_voucher.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(t.voucher_img, iv_detail_voucher, AtyUtils.getDisplayImageOptions(R.drawable.default_img));
		}
		// 5已签收 可评价
		tv_detail_evaluate_btn.setVisibility(t.status == 5 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Appends label and value only when the value is non-empty, putting a newline before every
	 * entry except the first.
	 */
	private void appendLine(StringBuilder sb, String label, String value) {
		if (!TextUtils.isEmpty(value)) {
			sb.append(sb.length() > 0 ? "\n" : "").append(label).append(value);
		}
	}

	/**
	 * Maps null to an empty string so labels never show "null".
	 */
	private String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and RESULT_OK must match, so a cancelled evaluation leaves the
		// result and the shown data unchanged.
		if (requestCode == EVALUATE && resultCode == RESULT_OK) {
			// 评价成功：让调用方刷新，并重新读取订单
			setResult(RESULT_OK, new Intent());
			getData();
		}
	}
}
