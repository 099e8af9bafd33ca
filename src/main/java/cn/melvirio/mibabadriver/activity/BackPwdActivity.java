/*
 * Lets a user reset a forgotten password by SMS code. Tapping "get code" checks for an
 * 11-character number, stores it in mobile, and requests a code. The code the server returns is
 * kept in code while a 60-second countdown runs on the button. Tapping submit checks that the
 * entered phone still equals mobile, that the typed code equals code, and that a password is
 * given. It then posts the MD5 of the new password, keyed by phone, and finishes on success.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;
import an.melvirio.appoaframework.utils.MyUtils;
import an.melvirio.appoaframework.utils.ThreadUtils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.FindPwdBean;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.MD5;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找回密码
 */
public class BackPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone;
	private EditText et_code;
	private EditText et_pwd;
	private TextView tv_code;
	private TextView tv_login;
	boolean getCode;
	/**
	 * Empty until a code arrives; the typed code is checked non-empty first, so an empty code can
	 * never match.
	 */
	String code = "";
	/**
	 * Set on every tap of the code button, even when validation then rejects the number.
	 */
	public String mobile;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_backpwd);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "找回密码", null, false, null);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_login = (TextView) findViewById(R.id.tv_login);

		tv_code.setOnClickListener(this);
		tv_login.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			String phone = et_phone.getText().toString().trim();
			String inputCode = et_code.getText().toString().trim();
			// An empty mobile means the code button was never tapped with a number, so the message
			// asks for a phone first.
			if (TextUtils.isEmpty(mobile)) {
				MyUtils.showToast(mActivity, "请填写手机号");
			} else if (TextUtils.isEmpty(inputCode)) {
				MyUtils.showToast(mActivity, "请获取验证码");
			} else {
				// mobile holds the number the code was requested for
				if (!mobile.equals(phone)) {
					MyUtils.showToast(mActivity, "验证码与手机号不匹配");
				} else if (!inputCode.equals(code)) {
					MyUtils.showToast(mActivity, "验证码错误");
				}else{
					
					String pwdString = et_pwd.getText().toString().trim();
					if (TextUtils.isEmpty(pwdString)) {
						MyUtils.showToast(mActivity, "请设置密码");
					}else{
						commit(phone);
					}
					
				}
			}
			break;

		case R.id.tv_code:
			mobile = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				MyUtils.showToast(mActivity, "请输入手机号码");
			} else if (mobile.length() != 11) {
				MyUtils.showToast(mActivity, "请输入正确的手机号");
			} else {
				getCode();
			}
			break;
		default:
			break;
		}
	}
	
	
	private void commit(String  phone) {
		String pwd = et_pwd.getText().toString().trim();
		if (AppUtils.isConn(mActivity)) {
			ShowDialog("提交中...");
			Map<String, String> params = new HashMap<String, String>();
			// Before login there is no driver id, so the token is the AES-encoded phone number.
			params.put("token", AESUtils.encode(phone));
			params.put("mobile", phone);
			// Only the MD5 result from MD5.GetMD5Code is sent, never the plain password.
			params.put("new_password", MD5.GetMD5Code(pwd));

			NetUtils.request("http://api.driver.example/driver_appws.asmx/UI01FindPWD", params, FindPwdBean.class, new ResultFilter() {
				@Override
				public String handle(String json) {
					// Dismissing first closes the dialog on both the empty and the parsed paths.
					dismissDialog();
					LogUtil.d("json : " + json);
					if (TextUtils.isEmpty(json)) {
						ToastUtils.showToast(mActivity, "网络出问题了");
					} else {
						FindPwdBean findPwdBean = JSON.parseObject(json, FindPwdBean.class);
						if (findPwdBean.code == 200) {
							ToastUtils.showToast(mActivity, findPwdBean.message + "");
							// On code 200 the server message is shown and the screen closes,
							// returning to the previous activity.
							finish();
						} else {
							ToastUtils.showToast(mActivity, findPwdBean.message + "");
						}
					}
					return null;
				}
			}, new ResultListener<FindPwdBean>() {
				@Override
				public void onSuccess(List<FindPwdBean> temp) {}
				@Override
				public void onFilterError(String result) {
					dismissDialog();
				}
				@Override
				public void onError(VolleyError error) {
					dismissDialog();
					ToastUtils.showToast(mActivity, "网络出问题了");
					LogUtil.d("error : " + error.toString());
				}
			});
		} else {
			ToastUtils.showToast(mActivity, "当前网络不可用");
		}

	}

	// 获取验证码
	private void getCode() {
		ShowDialog("获取验证码...");
		// The button stays disabled until the request fails or the countdown reaches zero, which
		// blocks duplicate requests.
		tv_code.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(mobile));
		params.put("mobile", mobile);
		MyHttpUtils.request("http://api.driver.example/driver_appws.asmx/Get00VerifyCode", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				LogUtil.d("json : " + response);
				JSONObject object = JSON.parseObject(response);
				// A non-200 code re-enables the button at once so the user can retry.
				if (object.getString("code").equals("200")) {
					JSONArray array = object.getJSONArray("data");
					// The verification code is read from the first element of the data array.
					JSONObject object2 = array.getJSONObject(0);
					// 请开始验证码倒计时
					getCode = true;
					code = object2.getString("code");
					startTimeer(60);
				} else {
					tv_code.setEnabled(true);
					ToastUtils.showToast(mActivity, object.getString("message"));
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
	 * Counts down by recursion: each call sleeps about one second on a worker thread, then on the
	 * UI thread either shows time and schedules time - 1 or, at 0, restores the button. From 60
	 * the label runs "60秒后重新获取" down to "1秒后重新获取", and after the 61st sleep (about 61.6 s) it
	 * resets.
	 */
	protected void startTimeer(final int time) {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				// Each step sleeps 1010 ms, so a full countdown runs slightly longer than 61
				// seconds.
				SystemClock.sleep(1010);
				if (time > 0) {
					ThreadUtils.runUIThread(new Runnable() {
						@Override
						public void run() {
							tv_code.setText(time + "秒后重新获取");
							startTimeer(time - 1);
						}
					});
				} else {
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

	private void resetpwd(String pwd) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			ShowDialog("正在找回...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "0");
			params.put("token", AESUtils.encode("0"));
			params.put("phone", mobile);
			params.put("pwd", pwd);
			MyHttpUtils.request(null, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissDialog();
					System.out.println(response);
					com.alibaba.fastjson.JSONObject object = JSON.parseObject(response);
					if (object.getString("code").equals("200")) {
						MyUtils.showToast(mActivity, "重置成功");
						SystemClock.sleep(1000);
						startNewActivity(LoginAcyivity.class);
						finish();
					} else {
						MyUtils.showToast(mActivity, "重置失败");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissDialog();
					tv_code.setEnabled(true);
					MyUtils.showToast(mActivity, "验证码获取失败，请检查网络。");
				}
			});
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}

	}

}
