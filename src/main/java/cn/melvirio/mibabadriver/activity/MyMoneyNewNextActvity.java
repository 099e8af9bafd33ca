/*
 * Shows the detail of one received payment. The record id comes from the "id" extra of the
 * launching intent and is sent with the driver id and its AES token to a web service. The first
 * element of the returned "data" array then fills the labels bound in initViews. initViews has to
 * run before initData, because the request reads idString and the response callback writes into
 * the TextView fields. A non-200 code shows the server message; a missing key or unparseable body
 * ends in the network-failure toast and leaves the labels as the layout set them.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.shoukuanbean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyNewNextActvity extends BaseActivity {

	/**
	 * Labels for the payment detail; tv_left_top and tv_left_botm1 both receive the same o_time
	 * value.
	 */
	private TextView tv_left_top,tv_left_botm,tv_left_botm1,tv_1,tv_2,tv_3,tv_4,tv_5,tv_6,tv_7,tv_tal;
	private String idString;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_mymoneynext);
	}

	@Override
	public void initViews() {
		//初始化布局
		AtyUtils.initTitleBar(mActivity, true, "收款详情", "", false, null);
		// Sent as f_id by getmingxi, so it must be read here before initData starts the request.
		idString = getIntent().getStringExtra("id");
		tv_left_top = (TextView) findViewById(R.id.tv_left_top);
		tv_left_botm = (TextView) findViewById(R.id.tv_left_botm);
		tv_left_botm1= (TextView) findViewById(R.id.tv_left_botm1);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3= (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		tv_6 = (TextView) findViewById(R.id.tv_6);
		tv_7= (TextView) findViewById(R.id.tv_7);
		tv_tal= (TextView) findViewById(R.id.tv_tal);
		
	}

	@Override
	public void initData() {
		getmingxi();
	}
	
	/**
	 * 访问网络获取收款详情
	 */
	private void getmingxi(){
		Map<String, String> params = new HashMap<String, String>();
		// The token is AESUtils.encode of the same driver id that is also sent in plain form as
		// driver_id.
		params.put("token", AESUtils.encode(MyApplication.mID));
		params.put("driver_id", MyApplication.mID);
		params.put("f_id", idString);
		MyHttpUtils.request("http://api.freight.example/driver_appws.asmx/Get04AccountFInfo",
				params, new Response.Listener<String>() {
					// Rebuilt from scratch on every response, so entries from an earlier response
					// never carry over.
					private ArrayList<shoukuanbean> strings;

					@Override
					public void onResponse(String response) {
						System.out.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// org.json's getString turns a numeric 200 into "200", so both a
							// string and a number code pass this check.
							if (jsonObject.getString("code").equals("200")) {
								MyUtils.showToast(mActivity, jsonObject.getString("message"));
								JSONArray jsonarray = jsonObject.getJSONArray("data");
								// Only the first element of data is read; an empty array makes
								// getJSONObject(0) throw, which lands in the catch block below.
								String o_time = jsonarray.getJSONObject(0).getString("o_time");//订单日期
								String order_cargo_count = jsonarray.getJSONObject(0).getString("order_cargo_count");//件数
								String order_cargo_weight = jsonarray.getJSONObject(0).getString("order_cargo_weight");//重量
								String amount = jsonarray.getJSONObject(0).getString("amount");//实收总计
								String order_no = jsonarray.getJSONObject(0).getString("order_no");//订单号
								String order_address_z = jsonarray.getJSONObject(0).getString("order_address_z");//起点-地址
								String o_description = jsonarray.getJSONObject(0).getString("o_description");//摘要
								// Must be an array, and each entry needs both type_name and
								// total_cost, or parsing stops with a JSONException before any
								// label is set.
								JSONArray shuzuJson = jsonarray.getJSONObject(0).getJSONArray("order_addedService");//增值费用
								
								 strings = new ArrayList<shoukuanbean>();
								 for (int i = 0; i < shuzuJson.length(); i++) {
									 shoukuanbean shoukuanbean=new shoukuanbean();
									JSONObject object = shuzuJson.getJSONObject(i);
									String	type_name=object.getString("type_name");
									shoukuanbean.type_name=type_name;
									String	total_cost=object.getString("total_cost");
									shoukuanbean.total_cost=total_cost;
									strings.add(shoukuanbean);
								}
								String order_cargo_volume = jsonarray.getJSONObject(0).getString("order_cargo_volume");//体积
								String id = jsonarray.getJSONObject(0).getString("id");//订单id
								String order_address_x = jsonarray.getJSONObject(0).getString("order_address_x");//终点-地址
								String order_cargo_length = jsonarray.getJSONObject(0).getString("order_cargo_length");//尺寸
								String order_cargo_name = jsonarray.getJSONObject(0).getString("order_cargo_name");//货物名称
								String order_total_cost = jsonarray.getJSONObject(0).getString("order_total_cost");//总费用
							
								tv_left_top.setText(o_time);
								tv_left_botm.setText(o_description);
								tv_left_botm1.setText(o_time);
								tv_1.setText("订单号："+order_no);
								tv_2.setText("货物类型："+order_cargo_name);
								tv_3.setText("起点-地址："+order_address_z);
								tv_4.setText("终-地址："+order_address_x);
								// Joins four cargo figures with their units; weight "2", volume
								// "3", length "4", count "5" gives "规格：2吨/3方/4米/5件".
								tv_5.setText("规格："+order_cargo_weight+"吨/"+order_cargo_volume+"方/"+order_cargo_length+"米/"+order_cargo_count+"件");
								// Each fee is written as name then cost, followed by two spaces.
								// Entries (A, 10) and (B, 5) give "A10  B5  ", and an empty list
								// leaves only the "增值服务：" prefix.
								String addedServices="";
								if (strings.size()!=0) {
									for (int i = 0; i < strings.size(); i++) {
										String type_name=strings.get(i).type_name;
										String total_cost=strings.get(i).total_cost;
										 addedServices+=type_name+total_cost+"  ";
									}
								}
								tv_6.setText("增值服务："+addedServices);
								tv_7.setText("总费用："+order_total_cost);
								tv_tal.setText("收到："+amount);
							} else {
								MyUtils.showToast(mActivity, jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyUtils.showToast(mActivity, "联网失败，请检查网络。");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley transport or HTTP errors; the labels keep their layout text.
						MyUtils.showToast(mActivity, "联网失败，请检查网络。");
					}
				});
		
	}

}
