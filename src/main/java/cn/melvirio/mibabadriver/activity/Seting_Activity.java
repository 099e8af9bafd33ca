/*
 * Settings screen for a logged-in driver: on open it reads the stored userid and fetches the
 * customer-service phone number. Its rows lead to feedback, password and info screens, a version
 * check, a support call and logout. Each server call first checks connectivity and sends driver_id
 * with an AES-encoded token. All response handling happens inside the ResultFilter, which parses
 * the JSON itself and returns null, while the ResultListener callbacks only dismiss the dialog or
 * report errors. Logout has two stages: the server exit call must return 200 before the chat
 * client logs out, and only that chat logout's success clears local data and closes the screen.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.application.BaseApplication;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.AboutUsBean;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.bean.UpdateBean;
import cn.melvirio.mibabadriver.hxchat.HxUtils;
import cn.melvirio.mibabadriver.hxchat.NewMessageService;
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

/** 设置 */
public class Seting_Activity extends BaseActivity implements View.OnClickListener {
	private TextView num;
	private String driverId;
	/**
	 * Customer-service number from Get00AppInfo; it stays null until that request succeeds, and
	 * while null the call row only shows a toast.
	 */
	private String kfPhone;
	private TextView tv_current_version;
    @Override
	public void onCreateThisActivity() {
        setContentView(R.layout.layout_seting);
    }
	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "设置", "", false, null);
		num = (TextView) findViewById(R.id.num);
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		tv_current_version.setText("当前版本："+AtyUtils.getVersionName(mActivity));
		findViewById(R.id.rl_yijian).setOnClickListener(this);
		findViewById(R.id.rl_pay_pwd1).setOnClickListener(this);
		findViewById(R.id.rl_up_pwd).setOnClickListener(this);
		findViewById(R.id.rl_abautus).setOnClickListener(this);
		findViewById(R.id.rl_update).setOnClickListener(this);
		findViewById(R.id.tv_logout).setOnClickListener(this);
		findViewById(R.id.rl_phone).setOnClickListener(this);
	}
	@Override
	public void initData() {
		// Falls back to "0" when no userid is stored, and that value is still sent in each request
		// below.
		driverId = (String) SpUtils.getData(mActivity, "userid", "0");
		getUsMessage();
	}
	
	@Override
	public void onClick(View v) {
		// Guards only the call row: tapping it before kfPhone has arrived shows a toast instead of
		// dialling, and every other row goes on to the switch.
		if (v.getId() == R.id.rl_phone && TextUtils.isEmpty(kfPhone)) {
			ToastUtils.showToast(mActivity, "当前网络不可用,获取数据失败");
		}else {
			switch (v.getId()) {
			case R.id.rl_update:
				update();
				break;
			case R.id.rl_yijian:
				startNewActivity(YijianActvity.class);
				break;
			case R.id.rl_phone:
				// Requests CALL_PHONE and then checks it at once; if it is not yet granted, this
				// tap ends without calling, so the user has to tap again after granting.
				AtyUtils.requestPermission(mActivity, Manifest.permission.CALL_PHONE, 100);
				if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					break;
				}
				// Dials the number shown in the view, which getUsMessage filled from kfPhone.
				String numString = num.getText().toString().trim();
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+numString));
				mActivity.startActivity(intent);
				break;
			case R.id.rl_abautus:
				Intent aboutUs = new Intent(mActivity, NewDriverActvity.class);
				aboutUs.putExtra("type", 1);
				startActivity(aboutUs);
				break;
			case R.id.rl_pay_pwd1:
				startNewActivity(CaoZuoActvity.class);
				break;
			case R.id.rl_up_pwd:
				startNewActivity(ChangePwd_Activity.class);
				break;
			case R.id.tv_logout:
				logout();
				break;
			}
		}
	}
	private void logout() {
		boolean isConn = AppUtils.isConn(mActivity);
		if (isConn) {
			ShowDialog("退出中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(driverId));
			params.put("driver_id", driverId);
			NetUtils.request("http://service.example/driver_appws.asmx/UI01Exit", params, Bean.class, new ResultFilter() {
				
				@Override
				public String handle(String json) {
					dismissDialog();
					LogUtil.d("json : "+json);
					if (TextUtils.isEmpty(json)) {
						ToastUtils.showToast(mActivity, "网络出问题了");
					}else {
						Bean bean = JSON.parseObject(json,Bean.class);
						// Only a 200 from the server goes on to the chat logout; any other code
						// shows the server's message and the session is left as it was.
						if(bean.code==200){
							logoutEMClient();
						}else{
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
				public void onFilterError(String result) {
					dismissDialog();
				}
				
				@Override
				public void onError(VolleyError error) {
					dismissDialog();
					ToastUtils.showToast(mActivity, "网络出问题了");
					LogUtil.d("error : "+error.toString());
				}
			});
			
		}else {
			ToastUtils.showToast(mActivity, "当前网络不可用");
		}
	}
	
	private void update() {
		boolean isConn = AppUtils.isConn(mActivity);
		if (isConn) {
			ShowDialog("检查更新中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(driverId));
			params.put("driver_id", driverId);
			NetUtils.request("http://service.example/driver_appws.asmx/Get04AppVersion", params, UpdateBean.class, new ResultFilter() {
				
				@Override
				public String handle(String json) {
					LogUtil.d("json : "+json);
					System.out.println(json);
					dismissDialog();
					if (TextUtils.isEmpty(json)) {
						ToastUtils.showToast(mActivity, "网络出问题了");
					}else {
						UpdateBean updateBean = JSON.parseObject(json, UpdateBean.class);
						if(updateBean.code==200){
							// The version field no of the first data entry is compared as a string
							// with the installed versionCode; e.g. no "12" against versionCode 12
							// reports up to date, and any other value, lower ones included, opens
							// the update dialog.
							UpdateBean.DataBean dataBean = updateBean.data.get(0);
							String no = dataBean.no;
							int currVersion = AtyUtils.getVersionCode(mActivity);
							String codeString = currVersion+"";
							if (no.equals(codeString)) {
								ToastUtils.showToast(mActivity,"当前已经是最新版本!");
							}else {
								showDialop(dataBean);
							}
						}else{
							ToastUtils.showToast(mActivity,updateBean.message+"");
						}
					}
					return null;
				}
			}, new ResultListener<UpdateBean>() {

				@Override
				public void onSuccess(List<UpdateBean> temp) {
				}
				
				@Override
				public void onFilterError(String result) {
					dismissDialog();
				}
				
				@Override
				public void onError(VolleyError error) {
					dismissDialog();
					ToastUtils.showToast(mActivity, "网络出问题了");
					LogUtil.d("error : "+error);
				}
			});
			
		}else {
			ToastUtils.showToast(mActivity,"当前网络不可用");
		}
	}
	
	/**
	 * Builds the update dialog from its layout and fills in title and content; cancel only
	 * dismisses, while confirm opens download_url in the browser and then dismisses.
	 */
	protected void showDialop(final UpdateBean.DataBean dataBean) {
		View view = View.inflate(mActivity, R.layout.dialog_update, null);
		final Dialog dialog = AppUtils.showDilaog(mActivity, view, R.style.simpledialog, Gravity.CENTER);
		TextView title = (TextView) view.findViewById(R.id.tv_update_title);
		TextView content = (TextView) view.findViewById(R.id.tv_update_content);
		TextView cancel = (TextView) view.findViewById(R.id.tv_update_cancel);
		TextView ok = (TextView) view.findViewById(R.id.tv_upadate_ok);
		title.setText(dataBean.title);
		content.setText(dataBean.content);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.startURLByBrower(mActivity, dataBean.download_url);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Runs from initData without a progress dialog; on code 200 it stores and shows the first
	 * entry's driver_kfPhone, while other codes and network errors only log, leaving kfPhone
	 * empty.
	 */
	private void getUsMessage() {
		boolean isConn = AppUtils.isConn(mActivity);
		if (isConn) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(driverId));
			params.put("driver_id", driverId);
			NetUtils.request("http://service.example/driver_appws.asmx/Get00AppInfo", params, AboutUsBean.class,
					new ResultFilter() {
						
						@Override
						public String handle(String json) {
							LogUtil.d("json : "+json);
							if (!TextUtils.isEmpty(json)) {
								System.out.println(json);
								AboutUsBean aboutUsBean = JSON.parseObject(json, AboutUsBean.class);
								if(aboutUsBean.code==200){
									AboutUsBean.DataBean dataBean = aboutUsBean.data.get(0);
									kfPhone = dataBean.driver_kfPhone;
									num.setText(kfPhone+"");
								}
							}
							return null;
						}
					}, new ResultListener<AboutUsBean>() {

						@Override
						public void onSuccess(List<AboutUsBean> temp) {
						}
						
						@Override
						public void onFilterError(String result) {
							dismissDialog();
						}
						
						@Override
						public void onError(VolleyError error) {
							LogUtil.d("error : "+error.toString());
						}
					});
		}else {
			ToastUtils.showToast(mActivity,"当前网络不可用,请检查网络设置");
		}
	}
	/**
	 * Both outcomes of the chat logout post back through runOnUiThread before touching views or
	 * finishing the activity.
	 */
	private void logoutEMClient() {
        EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clears stored data, sets the push alias to "-1" and stops
						// NewMessageService, then returns RESULT_OK to the caller and finishes.
						SpUtils.clearData(mActivity);
		                new JPushUtils(mActivity).setAlias("-1");
		                stopService(new Intent(BaseApplication.mApplication, NewMessageService.class));
						AtyUtils.showShort(mActivity, "退出成功", false);
						setResult(RESULT_OK, new Intent());
						finish();
					}
				});
			}
			@Override
			public void onError(final int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On chat logout failure the local data is kept and the screen stays open;
						// the toast text is looked up from the error code.
						AtyUtils.showShort(mActivity, HxUtils.getErrorMsg(code), false);
					}
				});
			}
			@Override
			public void onProgress(int progress, String status) {
			}
		});
    }
}
