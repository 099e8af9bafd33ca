/*
 * Loads the waybill for one order, shows it in text views and prints it on a Bluetooth printer.
 * initData fetches the print data for the "orderId" extra; on success it keeps the data in
 * printOrderData and renders it with showOrder. The print button calls print, which does nothing
 * until that data exists. If no port is open, print connects to the first bonded Bluetooth device,
 * then hands this activity to PrinterAUtils, which reads the public views and data. onDestroy
 * closes the port. The customer service phone comes from a cached application field, or is fetched
 * here when that field is empty.
 */
package cn.melvirio.mibabadriver.activity;

import HPRTAndroidSDK.HPRTPrinterHelper;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.AboutUsBean;
import cn.melvirio.mibabadriver.bean.PrintOrderBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.PrinterAUtils;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 打印运单：显示运单内容，连接蓝牙打印机后由 PrinterAUtils 按这些文字打印
 */
public class PrintOrderActivity extends BaseActivity {

	// PrinterAUtils 读取下面这些
	public PrintOrderBean.DataBean printOrderData;
	/**
	 * These views are public because the printer helper reads them off this activity; showOrder is
	 * the only place in this class that fills them.
	 */
	public TextView tv_order_no;
	public TextView tv_senderadd;
	public TextView tv_senderinfo;
	public TextView tv_xieadd;
	public TextView tv_receiverinfo;
	public TextView tv_good_name;
	public TextView tv_good_big;
	public TextView tv_good_weight;
	public TextView tv_good_lenght;
	public TextView tv_service;
	public TextView tv_msg;
	public TextView tv_total_price;
	public TextView tv_pay_way;
	public TextView tv_price_detail;
	/**
	 * Filled either from the cached phone number or when getKfPhone returns.
	 */
	private TextView tv_tel;

	private String driverId;
	private String orderId;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_print_order);
		// Android 12 起列出已配对设备要这个权限
		AtyUtils.requestPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT, 100);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "打印运单", "", false, null);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_senderadd = (TextView) findViewById(R.id.tv_senderadd);
		tv_senderinfo = (TextView) findViewById(R.id.tv_senderinfo);
		tv_xieadd = (TextView) findViewById(R.id.tv_xieadd);
		tv_receiverinfo = (TextView) findViewById(R.id.tv_receiverinfo);
		tv_good_name = (TextView) findViewById(R.id.tv_good_name);
		tv_good_big = (TextView) findViewById(R.id.tv_good_big);
		tv_good_weight = (TextView) findViewById(R.id.tv_good_weight);
		tv_good_lenght = (TextView) findViewById(R.id.tv_good_lenght);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
		tv_price_detail = (TextView) findViewById(R.id.tv_price_detail);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		// The phone number is cached in a static application field, so once it has been fetched
		// later screens reuse it without a request.
		if (TextUtils.isEmpty(MyApplication.kfPhone)) {
			getKfPhone();
		} else {
			tv_tel.setText("客服电话：" + MyApplication.kfPhone);
		}
		findViewById(R.id.tv_print).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				print();
			}
		});
	}

	@Override
	public void initData() {
		driverId = (String) SpUtils.getData(mActivity, "userid", "0");
		// The extra key here is "orderId", not the "order_id" key used by the details screen.
		orderId = getIntent().getStringExtra("orderId");
		if (!AppUtils.isConn(mActivity)) {
			ToastUtils.showToast(mActivity, "当前网络不可用");
			return;
		}
		ShowDialog("加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		params.put("order_id", orderId);
		// Same pattern as the order details screen: the ResultFilter dismisses the dialog, parses
		// and displays, then returns null, and onSuccess is empty.
		NetUtils.request("http://api.example/driver_appws.asmx/GetOrderPrint", params, PrintOrderBean.class, new ResultFilter() {

			@Override
			public String handle(String json) {
				dismissDialog();
				LogUtil.d("json : " + json);
				if (TextUtils.isEmpty(json)) {
					ToastUtils.showToast(mActivity, "网络出问题了");
				} else {
					PrintOrderBean bean = JSON.parseObject(json, PrintOrderBean.class);
					// printOrderData is set only when the order part is present, so print() keeps
					// refusing after a failed or incomplete load.
					if (bean.code == 200 && bean.data != null && bean.data.order != null) {
						printOrderData = bean.data;
						showOrder(bean.data);
					} else {
						ToastUtils.showToast(mActivity, bean.message + "");
					}
				}
				return null;
			}
		}, new ResultListener<PrintOrderBean>() {
			@Override
			public void onSuccess(List<PrintOrderBean> temp) {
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

	// 客服电话只在“我的”页取过: 没取到时这里取
	private void getKfPhone() {
		Map<String, String> params = new HashMap<String, String>();
		// Uses the application's static id, not the saved userid read in initData.
		params.put("token", AESUtils.encode(MyApplication.mID));
		params.put("driver_id", MyApplication.mID);
		NetUtils.request("http://api.example/driver_appws.asmx/Get00AppInfo", params, AboutUsBean.class, new ResultFilter() {

			@Override
			public String handle(String json) {
				LogUtil.d("json : " + json);
				if (!TextUtils.isEmpty(json)) {
					AboutUsBean aboutUsBean = JSON.parseObject(json, AboutUsBean.class);
					// Only code 200 updates the cache and the label. Any other response, or an
					// error, leaves the phone text as it was; errors are only logged.
					if (aboutUsBean.code == 200) {
						MyApplication.kfPhone = aboutUsBean.data.get(0).driver_kfPhone;
						tv_tel.setText("客服电话：" + MyApplication.kfPhone);
					}
				}
				return null;
			}
		}, new ResultListener<AboutUsBean>() {
			@Override
			public void onSuccess(List<AboutUsBean> temp) {
			}

			@Override
			public void onError(VolleyError error) {
				LogUtil.d("error : " + error.toString());
			}

			@Override
			public void onFilterError(String result) {
			}
		});
	}

	private void showOrder(PrintOrderBean.DataBean data) {
		PrintOrderBean.OrderInfo o = data.order;
		tv_order_no.setText("单号：" + text(o.no));
		tv_senderadd.setText("发货地址：" + text(o.begin_address));
		tv_senderinfo.setText("发货人：" + text(o.begin_name) + "  " + text(o.begin_mobile));
		tv_xieadd.setText("收货地址：" + text(o.end_address));
		tv_receiverinfo.setText("收货人：" + text(o.end_name) + "  " + text(o.end_mobile));
		tv_good_name.setText("货物名称：" + text(o.cargo_name));
		tv_good_big.setText("体积：" + text(o.cargo_volume) + "方");
		tv_good_weight.setText("重量：" + text(o.cargo_weight) + "吨");
		tv_good_lenght.setText("长度：" + text(o.cargo_length) + "米");
		StringBuilder service = new StringBuilder();
		// The detail line starts with the freight and appends a comma, name, cost and currency for
		// each service; the service line holds only names. Example: freight "100" and one service
		// "A" costing "20" give the freight text followed by "，A20元".
		StringBuilder detail = new StringBuilder("运费" + text(o.freight_cost) + "元");
		if (data.servicer != null) {
			for (PrintOrderBean.ServiceInfo s : data.servicer) {
				service.append(service.length() > 0 ? "，" : "").append(text(s.type_name));
				detail.append("，").append(text(s.type_name)).append(text(s.total_cost)).append("元");
			}
		}
		tv_service.setText("增值服务：" + (service.length() > 0 ? service : "无"));
		tv_msg.setText("备注：" + text(o.msg_driver));
		tv_total_price.setText("总费用：" + text(o.total_cost) + "元");
		// poclear 是文字，或者代码 1现付 2到付 3月结 4线上支付
		String payWay = text(o.poclear);
		// Only a single digit from 1 to 4 is treated as a code. Any other text, including "0" or
		// "5", is shown unchanged. Example: "2" becomes the pay-on-delivery label, while a label
		// string passes through as is.
		if (payWay.matches("[1-4]")) {
			payWay = new String[] { "", "现付", "到付", "月结", "线上支付" }[Integer.parseInt(payWay)];
		}
		tv_pay_way.setText("付款方式：" + payWay);
		tv_price_detail.setText("费用明细：" + detail);
	}

	private String text(String s) {
		return s == null ? "" : s;
	}

	private void print() {
		if (printOrderData == null) {
			ToastUtils.showToast(mActivity, "运单信息还没有加载");
			return;
		}
		// The open state is asked of the printer helper class rather than kept here, so a port
		// opened by an earlier print is reused.
		if (!HPRTPrinterHelper.IsOpened()) {
			connectPrinter();
		}
		// 没连上时 PrinterAUtils 提示“打印机未连接成功”
		new PrinterAUtils(this).print();
	}

	// 连接第一个已配对的蓝牙设备
	private void connectPrinter() {
		// Uses whichever bonded device the set's iterator returns first. With no adapter or no
		// bonded devices it returns without opening a port.
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				return;
			}
			Set<BluetoothDevice> devices = adapter.getBondedDevices();
			if (devices == null || devices.isEmpty()) {
				return;
			}
			String address = devices.iterator().next().getAddress();
			// The result is only logged; print() goes on regardless and relies on the helper's
			// open state.
			int result = HPRTPrinterHelper.PortOpen("Bluetooth," + address);
			LogUtil.d("PortOpen " + address + " : " + result);
		} catch (SecurityException e) {
			// 没有蓝牙权限：按未连接处理
			LogUtil.d("printer connect failed : " + e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the port only when it is open, so leaving this screen releases the printer
		// connection.
		if (HPRTPrinterHelper.IsOpened()) {
			HPRTPrinterHelper.PortClose();
		}
	}
}
