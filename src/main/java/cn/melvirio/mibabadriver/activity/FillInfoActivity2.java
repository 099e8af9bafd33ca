/*
 * Edits one text field and posts it to the matching server endpoint: a nickname when the Type
 * extra is 0, or an area when it is 1, the default. The type extra prefills the field and
 * completes the prompt shown when the input is empty. On confirm, the trimmed text and Type are
 * set as result code 256 before the request is sent, and a 200 reply finishes the screen. All
 * setup happens in onCreateThisActivity; initViews and initData are empty.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FillInfoActivity2 extends BaseActivity implements OnClickListener {
	private ImageView iv_chas;
	private String type;
	private EditText et_textcontent;
	/**
	 * Selects the title and the endpoint: 0 for nickname, 1 for area. Other values still show the
	 * field and set the result, but send no request.
	 */
	private int Type;
	private TextView tv_login;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_edittext);
		type = getIntent().getStringExtra("type");
		Type = getIntent().getIntExtra("Type", 1);
		tv_login = (TextView) findViewById(R.id.tv_login);
		switch (Type) {
		case 0:
			AtyUtils.initTitleBar(mActivity, true, "设置昵称", null, false, null);
			break;
		case 1:
			AtyUtils.initTitleBar(mActivity, true, "设置区域", null, false, null);
		default:
			break;
		}
		tv_login.setVisibility(View.VISIBLE);
		// The listener reads et_textcontent, which is assigned further down. This works because
		// the listener only runs on a click, after this method has returned.
		tv_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				String nicontent = et_textcontent.getText().toString().trim();
				if (TextUtils.isEmpty(nicontent)) {
					MyUtils.showToast(mActivity, "请输入" + type);
				} else {
					i.putExtra("content", nicontent);
					i.putExtra("Type", Type);
					// The result is set before the request. If the user leaves after a failed
					// request, the caller still receives code 256 with the entered text.
					FillInfoActivity2.this.setResult(256, i);
					// Nickname edits go through the general profile endpoint with an empty avatar
					// and an empty sex.
					switch (Type) {
					case 0:
						// 需要调用修改用户信息的接口
						upuserinfo("", nicontent, "");
						break;
					case 1:
						// 需要调用区域修改的接口
						comitadress(nicontent);
					default:
						break;
					}
				}
			}
		});
		et_textcontent = (EditText) findViewById(R.id.et_textcontent);
		iv_chas = (ImageView) findViewById(R.id.iv_chas);
		iv_chas.setOnClickListener(this);
		// The prefill is set before the watcher is added, so the watcher does not run for this
		// text and the clear button keeps the visibility the layout gives it.
		et_textcontent.setText(type);
		et_textcontent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is shown and enabled only while the trimmed text is non-empty,
				// so whitespace alone counts as empty.
				if (TextUtils.isEmpty(et_textcontent.getText().toString()
						.trim())) {
					iv_chas.setVisibility(View.INVISIBLE);
					iv_chas.setEnabled(false);
				} else {
					iv_chas.setEnabled(true);
					iv_chas.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
	}

	/**
	 * Posts the driver id, its encoded token and the three profile fields. On code 200 it shows
	 * the server message and finishes; on any other code it only shows the message. An empty or
	 * unparsable reply shows a generic network toast.
	 */
	public void upuserinfo(String avater, String nick_name, String sex) {
		// 需要调用修改用户信息的接口
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(MyApplication.mID));
			params.put("driver_id", MyApplication.mID);
			params.put("avater", avater);
			params.put("nick_name", nick_name);
			params.put("sex", sex);
			MyHttpUtils.request("http://api.example/driver_appws.asmx/Get04ModifyInfo", params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissDialog();
							if (TextUtils.isEmpty(response)) {
								ToastUtils.showToast(mActivity, "网络不给力");
								return;
							}

							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getInt("code") == 200) {
									MyUtils.showToast(mActivity,
											jsonObject.getString("message"));
									FillInfoActivity2.this.finish();
								} else {
									MyUtils.showToast(mActivity,
											jsonObject.getString("message"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showToast(mActivity, "网络不给力");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissDialog();
							MyUtils.showToast(mActivity, "获取评价列表失败。");
						}
					});
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}

	}

	/**
	 * Follows the same flow as upuserinfo for the area endpoint, except that the code is compared
	 * as the string "200".
	 */
	private void comitadress(String area) {
		// 需要调用区域接口
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(MyApplication.mID));
			params.put("driver_id", MyApplication.mID);
			params.put("area", area);
			MyHttpUtils.request("http://api.example/driver_appws.asmx/Get04AreaModify", params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							System.out.println(response);
							try {
								JSONObject object = new JSONObject(response);
								if (object.getString("code").equals("200")) {
									MyUtils.showToast(mActivity,
											object.getString("message"));
									FillInfoActivity2.this.finish();
								} else {
									MyUtils.showToast(mActivity,
											object.getString("message"));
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
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	@Override
	public void onClick(View v) {
		// Only iv_chas is registered with this listener, so any click here clears the field, and
		// the watcher then hides the button.
		et_textcontent.setText("");
	}
}
