/*
 * Binds a new mobile number to the signed-in driver after checking a code that the server returns.
 * Tapping tv_code stores the typed number in the static mobile, requests a code and, on success,
 * keeps the returned code in the field code and starts a countdown on the button. Tapping tv_login
 * then requires the current phone text to equal mobile and the typed code to equal the stored one.
 * Only then does modifyMobile post the number, save it locally and close the screen. The taps must
 * come in that order, because the login checks rely on state set by the code request.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;
import an.melvirio.appoaframework.utils.ThreadUtils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class PhonecaseACctvity extends BaseActivity implements View.OnClickListener{
	private EditText et_phone;
	private TextView tv_code;
	private TextView tv_login;
	private EditText et_code;
	/**
	 * Holds the code returned by the last successful code request. It stays empty until then, and
	 * an empty typed code is rejected first, so no code can match before one arrives.
	 */
	String code="";
	/**
	 * Holds the number used for the last code request. It is static, so it outlives this activity
	 * instance, and it is the value modifyMobile sends.
	 */
	public static String mobile;
	boolean getCode;
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_phonecase);
	}
	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "绑定", null, false, null);
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_code= (EditText)findViewById(R.id.et_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		tv_code.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_login:
			String phone = et_phone.getText().toString().trim();
			// Checks the number captured when the code was requested, not the field text, so
			// tapping login before requesting a code shows the fill-in prompt.
			if (TextUtils.isEmpty(mobile)) {
				MyUtils.showToast(mActivity, "请填写手机号");
				break;
			}
			String code = et_code.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				MyUtils.showToast(mActivity, "请获取验证码");
				break;
			}
			// Rejects a number that was edited after the code was sent, so the bound number is
			// always the one the code was requested for.
			if(!mobile.equals(phone)){
				MyUtils.showToast(mActivity, "验证码与手机号不匹配");
				break;
			}
			// The local code shadows the field, so this compares the typed text with the server's
			// code held in this.code.
			if(!code.equals(this.code)){
				MyUtils.showToast(mActivity, "验证码错误");
				break;
			}
			modifyMobile();
			break;
		case R.id.tv_code:
			mobile = et_phone.getText().toString().trim();
			if (!TextUtils.isEmpty(mobile)) {
				// Only an 11-character number is sent; shorter or longer input gets the format
				// prompt instead.
				if(mobile.length()==11){
					getCode();
				}else{
					MyUtils.showToast(mActivity, "请输入正确的手机号");
				}
			} else {
				MyUtils.showToast(mActivity, "请输入手机号码");
			}
			break;
		}
	}
	private void getCode() {
		ShowDialog("获取验证码...");
		// Disabling the button blocks repeat requests; it is enabled again on a non-200 reply, on
		// a network failure, or when the countdown ends.
		tv_code.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		// The token is AESUtils.encode of the number itself, sent alongside the plain number.
		params.put("token", AESUtils.encode(mobile));
		params.put("mobile", mobile);
		MyHttpUtils.request("http://api.freight.example/driver_appws.asmx/Get00VerifyCode", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						LogUtil.d("json : " + response);
						JSONObject jsonObject = JSON.parseObject(response);
						// A "200" code means the first element of the data array carries the code
						// to compare against; any other code shows the server message and
						// re-enables the button.
						if (jsonObject.getString("code").equals("200")) {
							JSONObject obj = jsonObject.getJSONArray("data").getJSONObject(0);
							getCode  = true;
							code=obj.getString("code");
							startTimeer(60);
						} else {
							tv_code.setEnabled(true);
							ToastUtils.showToast(mActivity, jsonObject.getString("message"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						MyUtils.showToast(mActivity, "验证码获取失败，请检查网络。");
						tv_code.setEnabled(true);

					}
				});
	}

	/**
	 * Counts down by rescheduling itself: each call sleeps about 1010 ms on a worker thread, then
	 * on the UI thread shows the remaining seconds and calls itself with time-1. For
	 * startTimeer(60) the button shows 60, 59 … 1, and the call with 0 re-enables it, so 61 sleeps
	 * take roughly 61.6 seconds before another request is possible.
	 */
	protected void startTimeer(final int time){
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {

				SystemClock.sleep(1010);

				if(time>0){

					ThreadUtils.runUIThread(new Runnable() {
						@Override
						public void run() {
							tv_code.setText(time+"秒后重新获取");
							startTimeer(time-1);
						}
					});

				}else{
					ThreadUtils.runUIThread(new Runnable() {

						@Override
						public void run() {
							tv_code.setEnabled(true);
							tv_code.setText("获取验证码");
						}
					});
				}
			}
		});
	}


	public void modifyMobile() {
		Map<String, String> params = new HashMap<String, String>();
		// Here the token encodes the driver id from MyApplication rather than the number.
		params.put("token", AESUtils.encode(MyApplication.mID));
		params.put("driver_id", MyApplication.mID);
		params.put("mobile", mobile);

		MyHttpUtils.request("http://api.freight.example/driver_appws.asmx/Get04ModifyMobile", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = JSON.parseObject(response);
							// On success the new number replaces the stored "user_name" value
							// before the screen closes; otherwise the screen stays open and shows
							// the server message.
							if (obj.getString("code").equals("200")) {
								SpUtils.putData(mActivity, "user_name", mobile);
								MyUtils.showToast(mActivity, obj.getString("message"));
								finish();
							} else {
								MyUtils.showToast(mActivity, obj.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
