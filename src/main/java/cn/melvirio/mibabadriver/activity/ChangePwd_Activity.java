/*
 * Lets a logged-in driver change the login password. On a tap of the submit view, onClick reads
 * the three fields, rejects empty input or a mismatched repeat, and only then calls comit() to
 * post the change. driverId comes from shared preferences in initData and feeds both the token and
 * the driver_id parameter. On a 200 reply the MD5 of the new password is saved under pass_word and
 * the screen closes.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.MD5;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class ChangePwd_Activity extends BaseActivity implements View.OnClickListener {

	private EditText tv_oldpwd;
	private EditText tv_newpwd;
	private EditText tv_newpwd1;
	private TextView tv_login;
	/**
	 * onClick fills these on each tap, and comit() and its response callback read oldPwd and
	 * newPwd from here rather than taking them as parameters.
	 */
	private String oldPwd, newPwd, reNewPwd,driverId;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_changepwd);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "修改登录密码", "", false, null);
		tv_oldpwd = (EditText) findViewById(R.id.tv_oldpwd);
		tv_newpwd = (EditText) findViewById(R.id.tv_newpwd);
		tv_newpwd1 = (EditText) findViewById(R.id.tv_newpwd1);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Falls back to "0" when no userid has been saved, and that value is then sent as the
		// driver id.
		driverId = (String) SpUtils.getData(mActivity, "userid", "0");
	}

	@Override
	public void onClick(View arg0) {
		// Each field is trimmed before its empty check, so spaces alone count as empty, and
		// checking stops at the first failure with a single toast.
		oldPwd = tv_oldpwd.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			MyUtils.showToast(mActivity, "请填写原密码");
			return;
		}
		newPwd = tv_newpwd.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			MyUtils.showToast(mActivity, "请填写新密码");
			return;
		}
		reNewPwd = tv_newpwd1.getText().toString().trim();
		if (TextUtils.isEmpty(reNewPwd)) {
			MyUtils.showToast(mActivity, "请填新写密码");
			return;
		}
		// The comparison runs on trimmed text, so entries that differ only by surrounding spaces
		// count as matching.
		if (!reNewPwd.equals(newPwd)) {
			ToastUtils.showToast(mActivity, "两次密码不一致,请重新输入");
			return;
		}
		comit();
	}

	/**
	 * 提交
	 * 参数名	类型	说明
	 * token	string	认证
	 * driver_id	string	司机编号
	 * password	string	原密码MD5
	 * new_password	string	新密码MD5
	 */
	private void comit() {
		// Without a connection no request is sent and the ZmNetUtils network prompt is shown
		// instead.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			ShowDialog("修改提交中...");
			Map<String, String> params = new HashMap<String, String>();
			// The token is derived from the driver id through AESUtils, and both passwords go out
			// as MD5 digests rather than as the typed text.
			params.put("token", AESUtils.encode(driverId));
			params.put("driver_id", driverId);
			params.put("password", MD5.GetMD5Code(oldPwd));
			params.put("new_password", MD5.GetMD5Code(newPwd));
			MyHttpUtils.request("http://freight-api.example/driver_appws.asmx/Get04ModifyPWD", params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissDialog();
							// The reply is parsed into Bean, whose integer code decides success;
							// on any other code the server message is shown, and a null message
							// becomes the text "null" through the + "".
							Bean object = JSON.parseObject(response, Bean.class);
							if (object.code == 200) {
								SpUtils.putData(mActivity, "pass_word", MD5.GetMD5Code(newPwd));
								MyUtils.showToast(mActivity, "密码修改成功");
								finish();
							} else {
								ToastUtils.showToast(mActivity, object.message + "");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							MyUtils.showToast(mActivity, "联网失败，请检查网络。");
							LogUtil.d("error : " + error.toString());
							// The progress dialog opened before the request is closed on both the
							// success and error paths.
							dismissDialog();
						}
					});
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
}
