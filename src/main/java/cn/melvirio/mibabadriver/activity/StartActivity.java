/*
 * A splash screen plays two slide animations, and when the top one ends it either opens the login
 * screen or checks the saved login again. With no stored user id it goes straight to
 * LoginAcyivity. Otherwise login() posts the saved mobile number and password to the login
 * service, and the filter picks the next step from the reply's is_verify flag. A verified driver
 * is then logged into the Easemob chat service by hxLoging, which saves the profile, sets the push
 * alias and opens MainActivity. Each failure path either returns to the login screen or goes
 * through reLogin, which also clears the saved login state.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.melvirio.mibabadriver.MainActivity;
import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.LoginBean;
import cn.melvirio.mibabadriver.receiver.JPushUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartActivity extends BaseActivity {

	/**
	 * Profile returned by the login reply. It is set in the filter before hxLoging is called,
	 * because the chat-login success callback reads all of its fields later.
	 */
	private LoginBean.DataBean dataBean;
	private String useId;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_start);
	}

	@Override
	public void initViews() {
		// Read once here and checked when the animation ends. The empty-string default means no
		// driver has logged in on this device.
		useId = (String) SpUtils.getData(mActivity, "userid", "");
		ImageView iv_top = (ImageView) findViewById(R.id.top);
		ImageView iv_bottom = (ImageView) findViewById(R.id.bottom);

		final TranslateAnimation animation = (TranslateAnimation) AnimationUtils
				.loadAnimation(mActivity, R.anim.anim_start_top);

		TranslateAnimation animationBottom = (TranslateAnimation) AnimationUtils
				.loadAnimation(mActivity, R.anim.anim_start_bottom);

		// Only the top animation has a listener, so navigation happens once, when it ends,
		// whatever the timing of the bottom animation.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (TextUtils.isEmpty(useId)) {
					AtyUtils.nextActivity(mActivity, LoginAcyivity.class, true);
				} else {
					login();
				}
			}
		});
		iv_top.startAnimation(animation);
		iv_bottom.startAnimation(animationBottom);
	}

	@Override
	public void initData() {

	}

	/**
	 * 登录是否有效
	 */
	private void login() {
		// When offline no request is sent; the user is sent to the login screen with a toast.
		if (AppUtils.isConn(mActivity)) {
			Map<String, String> params = new HashMap<String, String>();
			// The token is the AES-encoded stored user name, and the same plain user name is sent
			// as the mobile number.
			params.put("token", AESUtils.encode((String) SpUtils.getData(mActivity, "user_name", "")));
			params.put("mobile", (String) SpUtils.getData(mActivity, "user_name", ""));
			params.put("password", (String) SpUtils.getData(mActivity, "pass_word", ""));
			NetUtils.request("http://driver.example/driver_appws.asmx/UI01Login", params, LoginBean.class,
					new ResultFilter() {
				@Override
				public String handle(String json) {
					// An empty body is handled like a network failure: toast, then the login
					// screen.
					if (TextUtils.isEmpty(json)) {
						ToastUtils.showToast(mActivity, "网络出问题了");
						AtyUtils.nextActivity(mActivity, LoginAcyivity.class, true);
					} else {
						LoginBean loginBean = JSON.parseObject(json, LoginBean.class);
						if (loginBean.code == 200) {
							// Only the first element of data is used.
							dataBean = loginBean.data.get(0);
							/**
							 * 前往环信登陆
							 */

							String is_verify = dataBean.is_verify;
							// A flag of "1" needs both chat credentials before chat login. Any
							// other non-empty flag opens OKnameActvity with the driver id under
							// "login". An empty flag goes to reLogin.
							if (!TextUtils.isEmpty(is_verify)) {
								if (is_verify.equals("1")) {
									if (!TextUtils.isEmpty(dataBean.hx_username)
											&& !TextUtils.isEmpty(dataBean.hx_password)) {
										hxLoging(dataBean.hx_username, dataBean.hx_password);
									} else {
										reLogin("登录失败");
									}

								} else {
									Intent intent = new Intent(mActivity, OKnameActvity.class);
									intent.putExtra("login", dataBean.id);
									startActivity(intent);

								}
							} else {
								reLogin("登录失败");
							}
						} else {
							// Appending "" turns a null message into the text "null" instead of
							// passing null to the toast.
							reLogin(loginBean.message + "");
						}

					}
					return null;
				}
			}, new ResultListener<LoginBean>() {
				@Override
				public void onSuccess(List<LoginBean> temp) {
				}

				@Override
				public void onFilterError(String result) {
					dismissDialog();
				}

				@Override
				public void onError(VolleyError error) {
					// A transport error is shown and logged, then the user goes to the login
					// screen without the saved state being cleared.
					dismissDialog();
					ToastUtils.showToast(mActivity, "网络出问题了");
					LogUtil.d("error : " + error.toString());
					AtyUtils.nextActivity(mActivity, LoginAcyivity.class, true);
				}
			});
		} else {
			ToastUtils.showToast(mActivity, "当前网络不可用");
			AtyUtils.nextActivity(mActivity, LoginAcyivity.class, true);
		}
	}

	/**
	 * 保存的登录已不能用：提示，清掉登录状态，回到登录页
	 */
	private void reLogin(String msg) {
		ToastUtils.showToast(mActivity, msg);
		// Resets the login flag and the user id that initViews checks on the next start, then
		// returns to the login screen.
		SpUtils.putData(mActivity, "islogin", false);
		SpUtils.putData(mActivity, "userid", null);
		AtyUtils.nextActivity(mActivity, LoginAcyivity.class, true);
	}

	/**
	 * 环信登陆
	 * 
	 */
	private void hxLoging(String username, String pwd) {
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() { // 回调
			@Override
			public void onSuccess() {
				/**
				 * 跳转页面
				 */
				startActivity(new Intent(mActivity, MainActivity.class));
				finish();
				// MyApplication.mID is the driver id that other screens use for requests, such as
				// the profile update.
				MyApplication.mID = dataBean.id;
				// 保存用户名，并将登陆状态设为true
				SpUtils.putData(mActivity, "islogin", true);
				// These keys are the ones the profile screen reads back to fill its fields.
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
				// Posted with runOnUiThread so the alias is set on the main thread, whatever
				// thread the chat callback runs on. For id 42 the alias is "sj42".
				runOnUiThread(new Runnable() {
					public void run() {
						new JPushUtils(mActivity).setAlias("sj" + dataBean.id);
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				LogUtil.d("登录失败");
				// reLogin shows a toast and starts an activity, so it is posted to the main
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						reLogin("登录失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}
}
