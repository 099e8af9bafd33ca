/*
 * Collects a driver's real-name verification data (name, ID number and three Base64 photos) and
 * posts it to the verify endpoint. Tapping the name or ID row opens Okname_nameActivity or
 * Okname_idActivity for a result. Each photo row opens PotoCasetActvity. onActivityResult sorts
 * the returned extras by request code into the text views, or into bas641 to bas643 and their
 * image previews. upuserinfo then checks each value in turn and submits them. The screen finishes
 * only when the server answers with code 200.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OKnameActvity extends BaseActivity implements View.OnClickListener {
	private TextView et_name;
	private TextView et_nameid;
	private ImageView tv_cartime;
	private ImageView tv_cartime1;
	private ImageView tv_cartime2;
	private TextView currentText;
	private TextView currentText1;
	private String et_name1;
	private String et_nameid1;
	/**
	 * Base64 photo strings for the ID card, driving licence and vehicle licence, taken from the
	 * camera screen's "base64Photo" extra and sent unchanged as form values.
	 */
	private String bas641;
	private String bas642;
	private String bas643;
	/**
	 * Driver id from the "login" extra. When it is non-empty it triggers the prompt in initData
	 * and replaces the stored user id on submit.
	 */
	private String isLogin;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_okname);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "我的资料", "", false, null);
		et_name = (TextView) findViewById(R.id.et_name);
		et_nameid = (TextView) findViewById(R.id.et_nameid);
		tv_cartime = (ImageView) findViewById(R.id.tv_cartime);
		tv_cartime1 = (ImageView) findViewById(R.id.tv_cartime1);
		tv_cartime2 = (ImageView) findViewById(R.id.tv_cartime2);
		et_nameid.setOnClickListener(this);
		et_name.setOnClickListener(this);
		findViewById(R.id.rl_pay_ament).setOnClickListener(this);
		findViewById(R.id.rl_jiashi).setOnClickListener(this);
		findViewById(R.id.rl_xingshi).setOnClickListener(this);
		findViewById(R.id.tv_login).setOnClickListener(this);
	}

	@Override
	public void initData() {
		isLogin = getIntent().getStringExtra("login");
		// A non-empty extra shows the toast asking the user to upload verification details as soon
		// as the screen opens.
		if(!TextUtils.isEmpty(isLogin)){
			ToastUtils.showToast(mActivity, "未通过实名认证,请上传实名信息");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:// 全部完结，提交
			upuserinfo();
			break;
		case R.id.et_name:// ：真实姓名
			Intent intnt1 = new Intent(mActivity, Okname_nameActivity.class);
			// currentText records which view onActivityResult should fill. The current text goes
			// out as "type", which the editor shows as its hint and uses in its empty-input
			// prompt.
			currentText = et_name;
			intnt1.putExtra("type", et_name.getText().toString().trim());
			startActivityForResult(intnt1, 999);
			break;
		case R.id.et_nameid:// ：身份证号
			Intent intnt2 = new Intent(mActivity, Okname_idActivity.class);
			currentText1 = et_nameid;
			intnt2.putExtra("type", et_nameid.getText().toString().trim());
			startActivityForResult(intnt2, 998);
			break;
		// Each photo row resets its stored string to empty before opening the shared camera
		// screen, so the earlier photo no longer passes validation until a new one comes back. The
		// request codes 997, 996 and 995 tell onActivityResult which slot and preview to fill.
		case R.id.rl_pay_ament:
			// 身份证 相机 /
			bas641 = "";
			Intent intnt3 = new Intent(mActivity, PotoCasetActvity.class);
			startActivityForResult(intnt3, 997);
			break;
		case R.id.rl_jiashi:// 驾驶证 相机
			bas642 = "";
			Intent intnt4 = new Intent(mActivity, PotoCasetActvity.class);
			startActivityForResult(intnt4, 996);
			break;
		// 行驶证 相机
		case R.id.rl_xingshi:
			bas643 = "";
			Intent intn5 = new Intent(mActivity, PotoCasetActvity.class);
			startActivityForResult(intn5, 995);
			break;

		default:
			break;
		}
	}

	/**
	 * 提交信息
	 */
	private void upuserinfo() {

		// Checks run in a fixed order: name, ID number, then the photos. The first empty value
		// stops the chain with a toast, so at most one message shows per tap. With no network,
		// setNetworkConnect is called instead.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {

			et_name1 = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(et_name1)) {
				MyUtils.showToast(mActivity, "请填写姓名");
			} else {

				// 身份证号
				et_nameid1 = et_nameid.getText().toString().trim();
				if (TextUtils.isEmpty(et_nameid1)) {
					MyUtils.showToast(mActivity, "请填省份证号");
				} else {

					if (TextUtils.isEmpty(bas641)) {
						MyUtils.showToast(mActivity, "请拍摄身份证正面照");
					} else {

						if (TextUtils.isEmpty(bas641)) {
							MyUtils.showToast(mActivity, "请拍摄身份证正面照");
						} else {
							if (TextUtils.isEmpty(bas642)) {
								MyUtils.showToast(mActivity, "请拍摄驾驶证面照");
							} else {
								if (TextUtils.isEmpty(bas643)) {
									MyUtils.showToast(mActivity, "请拍摄行驶证正面照");
								} else {
									// 提交上传服务器
									Map<String, String> params = new HashMap<String, String>();
									// 从登录进来带着司机id，从个人资料进来用已登录的id
									String driverId = TextUtils.isEmpty(isLogin) ? (String) SpUtils.getData(mActivity, "userid", "0") : isLogin;
									// The token is the AES encoding of the same id sent as
									// driver_id. With no login extra and no stored "userid", the
									// default "0" is used for both.
									params.put("token", AESUtils.encode(driverId));
									params.put("driver_id", driverId);
									params.put("id_name", et_name1);
									params.put("id_number", et_nameid1);
									params.put("id_face_img", bas641);
									params.put("d_face_img", bas642);
									params.put("r_face_img", bas643);
									System.out.println(MyApplication.mID);
									MyHttpUtils.request("http://api.example/driver_appws.asmx/Get04DoVerify", params,
											new Response.Listener<String>() {

												@Override
												public void onResponse(
														String response) {
													dismissDialog();
													// An empty body is reported like a network failure
													// instead of being parsed.
													if (TextUtils
															.isEmpty(response)) {
														ToastUtils.showToast(
																mActivity,
																"网络不给力");
														return;
													}
													System.out
															.println(response);
													try {
														JSONObject jsonObject = new JSONObject(
																response);
														int code = jsonObject
																.getInt("code");
														// Only code 200 closes the screen. Any other code
														// shows the server's message and keeps the entered
														// data so the user can try again.
														if (code == 200) {
															MyUtils.showToast(
																	mActivity,
																	jsonObject
																			.getString("message"));
															finish();
														} else {
															MyUtils.showToast(
																	mActivity,
																	jsonObject
																			.getString("message"));
														}

													} catch (JSONException e) {
														// A body that is not JSON, or that has no code or
														// message field, ends here with the generic network
														// toast.
														e.printStackTrace();
														ToastUtils.showToast(mActivity, "网络不给力");
													}
												}
											}, new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													dismissDialog();
													MyUtils.showToast(
															mActivity,
															"提交信息失败。");
												}
											});

								}
							}
						}
					}
				}
			}

		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are matched only by request code and non-null data. The name editor returns its
		// text under "content" and the ID editor under "content1".
		if (requestCode == 999 && data != null) {
			String content = data.getStringExtra("content");
			currentText.setText(content);
			System.out.println(content);
		}
		if (requestCode == 998 && data != null) {
			String content = data.getStringExtra("content1");
			currentText1.setText(content);
			System.out.println(content);
		}
		if (requestCode == 997 && data != null) {

			System.out.println("返回数据");
			// The string is kept for upload and also decoded for the on-screen preview.
			bas641 = data.getStringExtra("base64Photo");
			tv_cartime.setImageBitmap(getbimap(bas641));
			System.out.println(bas641.length());
		}
		if (requestCode == 996 && data != null) {

			System.out.println("返回数据");
			bas642 = data.getStringExtra("base64Photo");
			tv_cartime1.setImageBitmap(getbimap(bas642));
			System.out.println(bas642.length());
		}
		if (requestCode == 995 && data != null) {
			System.out.println("返回数据");
			bas643 = data.getStringExtra("base64Photo");
			tv_cartime2.setImageBitmap(getbimap(bas643));
			System.out.println(bas643.length());

		}

	}

	/**
	 * base6变Bitmap
	 * 
	 * @param info
	 * @return
	 */
	private Bitmap getbimap(String info) {
		// Malformed Base64 throws and is caught, so null comes back. BitmapFactory also returns
		// null for bytes that are not an image, and in both cases the preview is cleared.
		Bitmap bitmap = null;
		try {
			// BASE64解密
			byte[] bytes = Base64.decode(info, Base64.DEFAULT);
			// 将字节数组转化为位图
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
