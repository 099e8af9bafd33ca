/*
 * Drives the first step of driver sign-up: the user enters a phone number and taps to fetch a
 * verification code from the service. The returned code is kept in the activity, so the register
 * button can compare it locally before passing phone and password on to CarMessageActivity. The
 * code button stays disabled while a request is in flight and during a 60-second countdown that
 * re-enables it. The click handler, the request callbacks and the countdown share state through
 * the fields mobile, code and argee. Registration can only pass after a code was fetched, because
 * code starts empty and empty input is rejected first.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;
import an.melvirio.appoaframework.utils.ThreadUtils;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 *
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone, et_pwd, et_code;
	private TextView tv_code, tv_login, tv_argeeprotocol1;
	private ImageView iv_argeeprotocol;
	public String mobile ;
	/**
	 * Whether the user-agreement checkbox is ticked; initData sets it true and each tap on the
	 * checkbox or either agreement label flips it.
	 */
	private boolean argee;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.layout_regiset);
    }

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "注册", null, false, null);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_argeeprotocol1 = (TextView) findViewById(R.id.tv_argeeprotocol1);
		iv_argeeprotocol = (ImageView) findViewById(R.id.iv_argeeprotocol);
		tv_code.setOnClickListener(this);
		iv_argeeprotocol.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_argeeprotocol1.setOnClickListener(this);
		findViewById(R.id.tv_argeeprotocol1).setOnClickListener(this);
		findViewById(R.id.tv_argeeprotocol).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Starts with the agreement accepted, so the check image is set to the selected drawable
		// to match the flag.
		argee = true;
		iv_argeeprotocol.setImageResource(R.drawable.good_check_selected);
	}

	@Override
	public void onClick(View v) {
		String phone, pwd ,code;
		switch (v.getId()) {
		case R.id.tv_login://注册登陆
			phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				MyUtils.showToast(mActivity, "请填写手机号");
				return;
			}
			pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				MyUtils.showToast(mActivity, "请填写密码");
				return;
			}
			code = et_code.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				MyUtils.showToast(mActivity, "请获取验证码");
				return;
			}
			// mobile holds the number the code was requested for
			if (!phone.equals(mobile)) {
				MyUtils.showToast(mActivity, "验证码与手机号不匹配");
				return;
			}
			// Compares against the code from the last successful getCode response; a number edited
			// after requesting a code is already rejected by the phone check above.
			if (!code.equals(this.code)) {
				MyUtils.showToast(mActivity, "验证码错误");
				return;
			}
			// Only with the agreement ticked does the flow move on; phone, the plain password and
			// type 1 go to CarMessageActivity, and this screen finishes so Back does not return to
			// it.
			if (argee) {
				Intent intent = new Intent(mActivity, CarMessageActivity.class);
				intent.putExtra("phone", mobile);
				intent.putExtra("pwd", pwd);
				intent.putExtra("type", 1);
				startActivity(intent);
				finish();
			}else {
				AtyUtils.showShort(mActivity, "请选择同意用户协议！", false);
			}
			break;
		case R.id.tv_code://验证码
			// Stored in the field rather than a local because getCode sends it and the register
			// branch later compares the typed phone against it.
			mobile = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				MyUtils.showToast(mActivity, "请输入手机号码");
				return;
			}
			// Only the length is checked, not the digits; e.g. a 10-character entry is rejected
			// here and no request is sent.
			if (mobile.length() != 11) {
				MyUtils.showToast(mActivity, "请输入正确的手机号");
				return;
			}
			getCode();
			break;
		case R.id.iv_argeeprotocol://是否同意用户协议
		case R.id.tv_argeeprotocol:
		case R.id.tv_argeeprotocol1:
			// Turning the flag on also opens MianZe_Activity, while turning it off only swaps the
			// image.
			argee = argee ? false : true;
			if (argee) {
				iv_argeeprotocol.setImageResource(R.drawable.good_check_selected);
				startActivity(new Intent(mActivity, MianZe_Activity.class));
			} else {
				iv_argeeprotocol.setImageResource(R.drawable.nocheck);
			}
			break;
		}
	}
	
	boolean getCode ;
	String code = "";
	
	private void getCode() {
		ShowDialog("获取验证码...");
		// Disabled for the whole request; both failure paths re-enable it, while success leaves it
		// disabled until the countdown reaches zero.
		tv_code.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token", AESUtils.encode(mobile));
		params.put("mobile", mobile);
		
		MyHttpUtils.request("http://service.example/driver_appws.asmx/Get00VerifyCode", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						dismissDialog();
						LogUtil.d("json : " + json);
						JSONObject jsonObject = JSON.parseObject(json);
						if (jsonObject.getString("code").equals("200")) {
							// The code comes from the first element of the data array and is kept
							// in the code field for the local comparison in onClick.
							JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
							getCode = true;
							code = data.getString("code");
							startTimeer(60);
						} else  {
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
	 * Counts down by rescheduling itself: each step sleeps about one second on a worker thread,
	 * then on the UI thread shows the remaining seconds and calls itself with time-1. For example,
	 * startTimeer(60) shows 60 down to 1, and the call with 0 restores the button text and enables
	 * it.
	 */
	protected void startTimeer(final int time) {
		ThreadUtils.runInThread(new Runnable() {
			
			@Override
			public void run() {
				SystemClock.sleep(1010);
				if (time > 0) {
					ThreadUtils.runUIThread(new Runnable() {
						
						@Override
						public void run() {
							tv_code.setText(time + "秒后重新获取");
							
							startTimeer(time-1);
							
						}
					});
				}else {
					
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

	/**
	 * Sends userid 0 with its AES-encoded token and the phone from mobile; on code 200 it shows
	 * success, opens LoginAcyivity and finishes, and on other codes it does nothing.
	 */
	public void registNow() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "0");
		params.put("token", AESUtils.encode("0"));
		params.put("phone", mobile);
		params.put("pwd", "");
		MyHttpUtils.request(null, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = JSON.parseObject(json);
					if (jsonObject.getString("code").equals("200")) {
						MyUtils.showToast(mActivity, "注册成功");
						startNewActivity(LoginAcyivity.class);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				MyUtils.showToast(mActivity, "联网失败，请检查网络。");
			}
		});
	}

}
