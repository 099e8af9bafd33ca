/*
 * Shows the driver's account summary. The avatar, nickname and phone come from values stored
 * through SpUtils, and six earnings and balance figures come from one web-service call. initViews
 * both binds the views and starts the request, which leaves initData empty; the callback writes
 * into the fields bound earlier in initViews. The server's strings are displayed as given, with
 * only a currency sign or unit label appended. The title bar's "明细" menu opens MyMoneyNewActvity.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.inter.TitleBarInterface;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.SpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneybageActvity extends BaseActivity {

	private RelativeLayout rl_update;
	private TextView tv_user_id, tv_user_nikname;
	private ImageView touxiang;
	/**
	 * 今日总收益
	 */
	private TextView today_amount;
	/**
	 * 月收益（元）
	 */
	private TextView month_amount;
	/**
	 * 季度收益（万元）
	 */
	private TextView season_amount;
	/**
	 * 年收益（万元）
	 */
	private TextView year_amount;
	/**
	 * 总收益（万元）
	 */
	private TextView total_amount;
	/**
	 * 账户余额（元）
	 */
	private TextView account_blance;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_mymoney);
	}

	@Override
	public void initViews() {
		// Shows a menu button labelled "明细" whose click starts the account-detail list screen.
		AtyUtils.initTitleBar(mActivity, true, "我的账户", "明细", true,
				new TitleBarInterface() {

					@Override
					public void clickMenu() {
						startNewActivity(MyMoneyNewActvity.class);
					}
				});
		tv_user_id = (TextView) findViewById(R.id.tv_user_id);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		tv_user_nikname = (TextView) findViewById(R.id.tv_user_nikname);
		today_amount = (TextView) findViewById(R.id.today_amount);
		rl_update = (RelativeLayout) findViewById(R.id.rl_update);
		account_blance = (TextView) findViewById(R.id.account_blance);
		month_amount = (TextView) findViewById(R.id.month_amount);
		season_amount = (TextView) findViewById(R.id.season_amount);
		year_amount = (TextView) findViewById(R.id.year_amount);
		total_amount = (TextView) findViewById(R.id.total_amount);

		// The avatar is loaded only when a non-empty value is stored; otherwise the image view
		// keeps whatever the layout gives it.
		String image = (String) SpUtils.getData(mActivity, "Avatar", "");
		if (!TextUtils.isEmpty(image)) {
			ImageLoader.getInstance().displayImage(image, touxiang);
		}
		// Falls back to "昵称" when no nickname is stored; the phone falls back to an empty string.
		tv_user_nikname.setText((String) SpUtils.getData(mActivity, "NickName", "昵称"));
		tv_user_id.setText((String) SpUtils.getData(mActivity, "Tel", ""));
		// Issued only after every TextView above is bound, because the response callback writes
		// into them.
		getmingxi();
	}

	@Override
	public void initData() {
	}

	/**
	 * 访问网络获取总计账户信息
	 */
	private void getmingxi() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(MyApplication.mID));
		params.put("driver_id", MyApplication.mID);
		MyHttpUtils.request("http://api.freight.example/driver_appws.asmx/Get04AccountFTJ", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// org.json's getString turns a numeric 200 into "200", so both forms
							// count as success.
							if (jsonObject.getString("code").equals("200")) {
								MyUtils.showToast(mActivity, jsonObject.getString("message"));
								// Only the first element of data is read; an empty array throws
								// and falls into the catch block.
								JSONArray jsonarray = jsonObject.getJSONArray("data");
								String today_amountString = jsonarray.getJSONObject(0).getString("today_amount");//今日总收益
								String year_amountString = jsonarray.getJSONObject(0).getString("year_amount");//年收益（万元）
								String season_amountString = jsonarray.getJSONObject(0).getString("season_amount");//季度收益（万元）
								String total_amountString = jsonarray.getJSONObject(0).getString("total_amount");//总收益（万元）
								String account_blanceString = jsonarray.getJSONObject(0).getString("account_blance");//账户余额
								String month_amountString = jsonarray.getJSONObject(0).getString("month_amount");//月收益（元）
								
								// No scaling is done here. A season_amount of "1.2" is shown as
								// "1.2(万元)", so each value must already arrive in the unit named
								// on its label.
								today_amount.setText("￥"+today_amountString);
								account_blance.setText(account_blanceString+"(元)");
								month_amount.setText(month_amountString+"(元)");
								season_amount.setText(season_amountString+"(万元)");
								year_amount.setText(year_amountString+"(万元)");
								total_amount.setText(total_amountString+"(万元)");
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
						MyUtils.showToast(mActivity, "联网失败，请检查网络。");
					}
				});
	}

}
