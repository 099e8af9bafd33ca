/*
 * Signs a driver in and sends them on to the next screen. Start-up checks skip the form when the
 * "islogin" or "userid" preferences show an earlier login. login() validates the two fields and
 * posts the mobile, the hashed password and an encoded token; the response filter parses the
 * reply. A verified driver is then signed into the Easemob chat service by hxLoging, whose success
 * handler opens MainActivity and saves the profile, while an unverified driver is sent to
 * OKnameActvity. The dataBean, phone and pswd fields carry values from the request step to that
 * chat callback.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;
import an.melvirio.appoaframework.utils.MyUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.melvirio.mibabadriver.MainActivity;
import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.LoginBean;
import cn.melvirio.mibabadriver.receiver.JPushUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.MD5;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginAcyivity extends BaseActivity implements View.OnClickListener {


	private EditText et_username, et_pwd;
	/**
	 * Set from the first element of the login reply before hxLoging runs; the chat callback reads
	 * it later, so it must not be replaced while a sign-in is pending.
	 */
	private LoginBean.DataBean dataBean;

	/**
	 * Trimmed form values kept for the chat callback, which saves the phone and the password's MD5
	 * hash.
	 */
	private String phone;
	private String pswd;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_login);

		// All three requests share request code 100, so a result handler cannot tell them apart by
		// code alone.
		AtyUtils.requestPermission(mActivity, Manifest.permission.CAMERA, 100);
		AtyUtils.requestPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE, 100);
		AtyUtils.requestPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);


		// The "islogin" flag is written only after a successful chat sign-in; when set, it skips
		// straight to the main screen.
		Boolean isLogin = (Boolean) SpUtils.getData(mActivity, "islogin", false);
		if (isLogin) {
			startActivity(new Intent(mActivity, MainActivity.class));
			finish();
		} else {
			setContentView(R.layout.layout_login);
		}

	}

	@Override
	public void initViews() {
		findViewById(R.id.tv_userprotocol).setOnClickListener(this);
		findViewById(R.id.tv_forgetpassword).setOnClickListener(this);
		findViewById(R.id.tv_login).setOnClickListener(this);

		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
	}

	@Override
	public void initData() {
		String userId = (String) SpUtils.getData(mActivity, "userid", "0");
		// A second guard: any saved user id other than the default "0" also skips the form, unless
		// the first check already began finishing the activity.
		if(!userId.equals("0") && !isFinishing()){

			startActivity(new Intent(mActivity, MainActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_userprotocol:
			// 用户协议
			startNewActivity(RegistActivity.class);
			break;
		case R.id.tv_forgetpassword:
			// 忘记密码
			startNewActivity(BackPwdActivity.class);
			break;
		case R.id.tv_login:
			// 登录
			login();
			break;

		default:
			break;
		}
	}

	// 车辆登录获取审核状态 All
	private void login() {
		if (AppUtils.isConn(mActivity)) {
			Map<String, String> params = new HashMap<String, String>();
			phone = et_username.getText().toString().trim();
			pswd = et_pwd.getText().toString().trim();

			// Phone is checked before password, so only one prompt shows when both are empty.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showToast(mActivity, "请输入手机号");
			} else if (TextUtils.isEmpty(pswd)) {
				ToastUtils.showToast(mActivity, "请输入密码");
			} else {
				ShowDialog("登录中...");
				// The token is the encoded phone, and the password goes out as its MD5 hash rather
				// than as typed text.
				params.put("token", AESUtils.encode(phone));
				params.put("mobile", phone);
				params.put("password", MD5.GetMD5Code(pswd));

				// The reply is handled in the ResultFilter. The ResultListener below only closes
				// the dialog on error paths, and its onSuccess does nothing.
				NetUtils.request("http://api.example/driver_appws.asmx/UI01Login", params, LoginBean.class, new ResultFilter() {

					@Override
					public String handle(String json) {
						dismissDialog();
						if (TextUtils.isEmpty(json)) {
							ToastUtils.showToast(mActivity, "网络出问题了");
						} else {

							LoginBean loginBean = JSON.parseObject(json, LoginBean.class);

							// 登录接口成功的状态码
							if (loginBean.code == 200) {
								// data里面是一个集合
								dataBean = loginBean.data.get(0);

								// 判断是是否调用环信登录接口
								String is_verify = dataBean.is_verify;
								// Only the first data element is used. An empty is_verify does
								// nothing further and leaves the user on this screen.
								if (!TextUtils.isEmpty(is_verify)) {
									// "1" means the driver's details are filled in. Chat login
									// runs only when both chat credentials are present; otherwise
									// nothing happens.
									if (is_verify.equals("1")) {
										// 1已经填写信息了、调用环信登陆
										if (!TextUtils.isEmpty(dataBean.hx_username) && !TextUtils.isEmpty(dataBean.hx_password)) {
											hxLoging(dataBean.hx_username, dataBean.hx_password);
										}

									} else {
										// 没有填写信息，调用车辆填写页面
										Intent intent = new Intent(mActivity, OKnameActvity.class);
										// The driver id is passed under the "login" key, and this
										// activity stays open behind the details screen.
										intent.putExtra("login", dataBean.id);
										startActivity(intent);
									}
								}
							} else {
								// Any code other than 200 shows the server's message; appending ""
								// turns a null message into the text "null".
								ToastUtils.showToast(mActivity, loginBean.message + "");
							}
						}
						return null;
					}
				}, new ResultListener<LoginBean>() {

					@Override
					public void onSuccess(List<LoginBean> datas) {
					}

					@Override
					public void onFilterError(String errorCode) {
						dismissDialog();
					}

					@Override
					public void onError(VolleyError error) {
						dismissDialog();
						ToastUtils.showToast(mActivity, "网络出问题了");
						LogUtil.d("error : " + error.toString());
					}
				});
			}
		} else {
			ToastUtils.showToast(mActivity, "当前网络不可用");
		}

	}

	// login环信至把用户资料保存本地
	private void hxLoging(final String username, final String pwd) {
		// Saved state is written only in this success path, so a driver whose chat login fails
		// stays logged out and sees the form again on the next launch.
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				// MainActivity is started before the profile is saved. The preference writes still
				// run after finish(), because finish only schedules the activity's end.
				startActivity(new Intent(mActivity, MainActivity.class));
				finish();
				// The message screens send this id as driver_id and encode it into their token.
				MyApplication.mID = dataBean.id;
				SpUtils.putData(mActivity, "islogin", true);
				SpUtils.putData(mActivity, "userid", dataBean.id);
				SpUtils.putData(mActivity, "Tel", dataBean.mobile);
				SpUtils.putData(mActivity, "Avatar", dataBean.avater);
				SpUtils.putData(mActivity, "NickName", dataBean.nick_name);
				SpUtils.putData(mActivity, "sex", dataBean.sex);
				SpUtils.putData(mActivity, "evaluate_level", dataBean.evaluate_level);
				SpUtils.putData(mActivity, "hx_username", dataBean.hx_username);
				SpUtils.putData(mActivity, "hx_password", dataBean.hx_password);
				SpUtils.putData(mActivity, "is_verify", dataBean.is_verify);
				SpUtils.putData(mActivity, "area", dataBean.area);
				SpUtils.putData(mActivity, "user_name", phone);
				// The password is stored as its MD5 hash, the same form sent to the server.
				SpUtils.putData(mActivity, "pass_word", MD5.GetMD5Code(pswd));
				// 状态为4时不处于上班状态
				if (TextUtils.equals(dataBean.status, "4")) {
					// Status "4" is saved as off duty; any other value, including null, is saved
					// as on duty.
					SpUtils.putData(mActivity, "shangban_state", false);

				} else {
					SpUtils.putData(mActivity, "shangban_state", true);
				}
				// Toast and push alias go through runOnUiThread so they reach the UI thread
				// whatever thread the chat library calls back on.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();

						// 极光推送别名设为带前缀的司机id
						new JPushUtils(mActivity).setAlias("sj"+dataBean.id);

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// Failure only logs and toasts. No preference is written, and the loading dialog
				// was already closed in the filter.
				LogUtil.d("登录失败");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
					}
				});

			}
		});

	}

	/**
	 * 点击两次才退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of Back is intercepted and consumed; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			clickToExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Time of the last first Back press. It starts at 0, so the first press always shows the hint.
	 */
	private long exitTime;

	private void clickToExit() {
		// A second press within 2500 ms exits. Presses at 10000 and 11500 ms are 1500 apart, so
		// exit runs; a gap of 3000 just shows the hint again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2500) {
			MyUtils.showToast(mActivity, "再次点击退出程序！");
			exitTime = System.currentTimeMillis();
		} else {
			exit();
		}
	}

	public void exit() {
		// Finishes every activity tracked in myApp.list_activities and clears that list before
		// killing the process.
		for (Activity activity : myApp.list_activities) {
			activity.finish();
		}
		myApp.list_activities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
		System.exit(0);
	}
}
