/*
 * Single-field editor for the real name, opened by OKnameActvity with request code 999. The "type"
 * extra holds the current name; it becomes the hint and is appended to the empty-input prompt.
 * Confirming returns the trimmed text under "content" and finishes. The clear icon is shown or
 * hidden on every text change, depending on whether the text is blank.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class Okname_nameActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_textcontent;
	private ImageView iv_chas;
	private String type;
	private TextView tv_login;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_edittext);
		type = getIntent().getStringExtra("type");
		tv_login = (TextView) findViewById(R.id.tv_login);
		AtyUtils.initTitleBar(mActivity, true, "真实姓名", null, false,null);
		tv_login.setVisibility(View.VISIBLE);
		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// et_textcontent is assigned later in onCreateThisActivity, but clicks arrive only
				// after it returns, so the field is ready here.
				Intent i = new Intent();
				String nicontent = et_textcontent.getText().toString()
						.trim();
				if (TextUtils.isEmpty(nicontent)) {
					MyUtils.showToast(mActivity, "请输入" + type);
				} else {
					
					i.putExtra("content", nicontent);
					// OKnameActvity reads only the request code and the presence of data, so
					// result code 256 has no effect there.
					setResult(256, i);
					finish();
				}

			}
		});
		et_textcontent = (EditText) findViewById(R.id.et_textcontent);
		iv_chas = (ImageView) findViewById(R.id.iv_chas);
		iv_chas.setOnClickListener(this);
		et_textcontent.setHint(type);
		et_textcontent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed-empty input hides and disables the clear icon, matching the trim applied
				// when confirming.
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
	 * 设置真实姓名
	 * 
	 * @param name
	 */
	private void setname(final String name) {
		// Posts the name as "nickname" with empty userid and token. On code "200" it toasts,
		// sleeps one second and finishes; any other code shows the server's message.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			ShowDialog("正在设置...");

			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", "");
			params.put("token", "");
			params.put("nickname", name);
			MyHttpUtils.request(null, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissDialog();
					System.out.println(response);
					JSONObject object = JSON.parseObject(response);
					if (object.getString("code").equals("200")) {
						MyUtils.showToast(mActivity, "设置成功");
						SystemClock.sleep(1000);
						finish();
					} else {
						MyUtils.showToast(mActivity, object.getString("message"));
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissDialog();
					MyUtils.showToast(mActivity, "请检查网络");
				}
			});

		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}

	}

	// 清除姓名
	@Override
	public void onClick(View v) {

		// Setting empty text triggers onTextChanged, which hides the clear icon again.
		et_textcontent.setText("");
	}

}
