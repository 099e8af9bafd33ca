/*
 * Lets the user write an evaluation for one order, optionally attach up to three cropped photos,
 * and submit it. The order id comes from an intent extra. The user id, avatar, nickname and star
 * level are read from stored preferences, and the avatar, name and stars are shown at the top.
 * Tapping the add tile opens a bottom sheet that starts the camera or the gallery.
 * onActivityResult sends either result through a crop step, previews the cropped bitmap in the
 * next free tile and appends its Base64 text to imagesBase64. Submitting joins those strings with
 * commas, posts them with the typed text, and closes the screen with RESULT_OK on code 200.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.net.ZmBeanRequest;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.weight.CircleImageView;
import cn.melvirio.mibabadriver.weight.ImageView1_1;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 评价
 * 
 */
public class EvaluateActivity extends BaseActivity implements OnClickListener {
	private String driverId;
	private String driverImg;
	private String driverName;
	private ImageView iv_driver1;
	private ImageView iv_driver2;
	private ImageView iv_driver3;
	private ImageView iv_driver4;
	private ImageView iv_driver5;
	private EditText et_evaluate;
	private String stars;
	/**
	 * Holds the Base64 text of each attached photo, in the order attached. Its size decides which
	 * preview tile the next photo fills and whether the add tile may open the picker again.
	 */
	private List<String> imagesBase64 = new ArrayList<String>();
	private String base64Photo;
	private String order_id;
	private ImageView1_1 iv_eva_add;
	private ImageView1_1 iv_eva_add1;
	private ImageView1_1 iv_eva_add2;
	private ImageView1_1 iv_eva_add3;
	private TextView tv_evaluate;
	private CircleImageView iv_eva_touxiang;
	private TextView tv_eva_name;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_evaluate);
	}

	@Override
	public void initViews() {
		// Sent unchanged as order_id on submit. getStringExtra gives null if the caller supplied
		// no such extra.
		order_id = this.getIntent().getStringExtra("order_id");
		AtyUtils.initTitleBar(mActivity, true, "评价", "", false, null);
		iv_eva_touxiang = (CircleImageView) findViewById(R.id.iv_eva_touxiang);
		tv_eva_name = (TextView) findViewById(R.id.tv_eva_name);
		iv_driver1 = (ImageView) findViewById(R.id.iv_driver1);// 星星1
		iv_driver2 = (ImageView) findViewById(R.id.iv_driver2);// 星星2
		iv_driver3 = (ImageView) findViewById(R.id.iv_driver3);// 星星3
		iv_driver4 = (ImageView) findViewById(R.id.iv_driver4);// 星星4
		iv_driver5 = (ImageView) findViewById(R.id.iv_driver5);// 星星5
		iv_eva_add = (ImageView1_1) findViewById(R.id.iv_eva_add);// 添加图片
		iv_eva_add.setOnClickListener(this);
		iv_eva_add1 = (ImageView1_1) findViewById(R.id.iv_eva_add1);// 添加图片
		iv_eva_add2 = (ImageView1_1) findViewById(R.id.iv_eva_add2);// 添加图片
		iv_eva_add3 = (ImageView1_1) findViewById(R.id.iv_eva_add3);// 添加图片
		et_evaluate = (EditText) findViewById(R.id.et_evaluate);// 评价内容
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);// 提交评论
		tv_evaluate.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Falls back to "0" when no user id is stored. The same value is sent as driver_id and is
		// also encoded into the token.
		driverId = (String) SpUtils
				.getData(mActivity, "userid", "0");
		driverImg = (String) SpUtils.getData(mActivity,
				"Avatar", "");
		driverName = (String) SpUtils.getData(mActivity,
				"NickName", "");
		stars = (String) SpUtils.getData(mActivity,
				"evaluate_level", "");
		ImageLoader.getInstance().displayImage(driverImg, iv_eva_touxiang,
				AtyUtils.getDisplayImageOptions(R.drawable.touxian));
		tv_eva_name.setText(driverName);
		// The cases fall through on purpose: a stored level of 3 enters at case 3 and makes stars
		// 3, 2 and 1 visible. Values outside 1 to 5 reach default and change nothing. Stars are
		// only ever made visible here, never hidden.
		if (!TextUtils.isEmpty(stars)) {
			switch (Integer.parseInt(stars)) {
			case 5:
				iv_driver5.setVisibility(View.VISIBLE);
			case 4:
				iv_driver4.setVisibility(View.VISIBLE);
			case 3:
				iv_driver3.setVisibility(View.VISIBLE);
			case 2:
				iv_driver2.setVisibility(View.VISIBLE);
			case 1:
				iv_driver1.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_eva_add:
			// Checked before the picker opens, so imagesBase64 normally holds 0 to 2 entries when
			// a crop result arrives.
			if (imagesBase64.size() < 3) {
				showUploadDialog();
			} else {
				AtyUtils.showShort(mActivity, "最多上传3张图片", false);
			}
			break;
		case R.id.tv_evaluate:
			if (AtyUtils.isTextEmpty(et_evaluate)) {
				AtyUtils.showShort(mActivity, "请输入对货主的评论内容", false);
				return;
			}
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				ShowDialog("正在提交，请稍后...");
				Map<String, String> params = new HashMap<String, String>();
				// The token is the encoded driver id, the same way the other requests in this
				// package build it from their id.
				params.put("token", AESUtils.encode(driverId));
				params.put("driver_id", driverId);
				params.put("order_id", order_id);
				params.put("level", "0");
				// getBase64Str needs a non-empty list, so an empty list is sent as an empty string
				// instead.
				if (imagesBase64 != null && imagesBase64.size() > 0) {
					params.put("base64Str", getBase64Str(imagesBase64));
				} else {
					params.put("base64Str", "");
				}
				params.put("content", AtyUtils.getText(et_evaluate));
				ZmBeanRequest<Bean> request = new ZmBeanRequest<Bean>(
						"http://api.example/driver_appws.asmx/Get02OrderEvaluate", params, Bean.class,
						new Response.Listener<Bean>() {

							@Override
							public void onResponse(Bean bean) {
								// Closes the progress dialog opened before the request; the error
								// listener does the same.
								dismissDialog();
								Log.i("订单评价", JSON.toJSONString(bean));
								if (bean != null) {
									AtyUtils.showShort(mActivity,
											bean.message, false);
									// Only code 200 returns RESULT_OK and closes the screen. Any
									// other code shows the server message and leaves the form open
									// for another try.
									if (bean.code == 200) {
										setResult(Activity.RESULT_OK,
												new Intent());
										finish();
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								dismissDialog();
								AtyUtils.showShort(mActivity, "网络不稳定，请稍后再试！",
										false);
							}
						});
				ZmNetUtils.request(request);
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-width, bottom-anchored dialog from dialog_select_picture. Each option
	 * dismisses it. The camera and gallery options start activities whose results come back to
	 * onActivityResult under CAPTURE_REQUEST_CODE or IMAGE_REQUEST_CODE.
	 */
	private void showUploadDialog() {
		View view = View.inflate(mActivity, R.layout.dialog_select_picture,
				null);
		TextView tv_upload_example = (TextView) view
				.findViewById(R.id.tv_upload_example);
		tv_upload_example.setText("示意图");
		final Dialog showDilaog = new Dialog(mActivity, R.style.simpledialog);
		showDilaog.setContentView(view);
		Window window = showDilaog.getWindow();
		LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);

		TextView tv_camera_pic = (TextView) view
				.findViewById(R.id.tv_camera_pic);
		TextView tv_native_pic = (TextView) view
				.findViewById(R.id.tv_native_pic);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		ImageView iv_back = (ImageView) view
				.findViewById(R.id.iv_title_bar_back);
		tv_camera_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.getCaptrueImage(mActivity, CAPTURE_REQUEST_CODE);
				showDilaog.dismiss();
			}
		});
		tv_native_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.getNativeImage(mActivity, IMAGE_REQUEST_CODE);
				showDilaog.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDilaog.dismiss();
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDilaog.dismiss();
			}
		});
		showDilaog.show();
	}

	/**
	 * 拍照
	 */
	private final int CAPTURE_REQUEST_CODE = 4;

	/**
	 * 从相册中选择
	 */
	private final int IMAGE_REQUEST_CODE = 8;

	/**
	 * 裁剪
	 */
	private final int CUT_IMAGE_REQUEST_CODE = 7;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored for all three request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Gallery and camera results both go to the crop step with the same crop arguments.
			// The camera branch reads the shot from AppUtils.tempFile rather than from data.
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					Uri uri = data.getData();
					AppUtils.startPhotoZoom(mActivity, CUT_IMAGE_REQUEST_CODE,
							uri, 1, 1, 360, 360);
				}
				break;
			case CAPTURE_REQUEST_CODE:
				Uri uri = Uri.fromFile(AppUtils.tempFile);
				AppUtils.startPhotoZoom(mActivity, CUT_IMAGE_REQUEST_CODE, uri,
						1, 1, 360, 360);
				break;
			case CUT_IMAGE_REQUEST_CODE:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The crop result is taken from the "data" extra, or decoded from the
						// "filePath" extra when that is absent. If neither gives a bitmap, the
						// break leaves the switch and nothing is attached.
						Bitmap photo = bundle.getParcelable("data");
						String filePath = bundle.getString("filePath");
						if (photo == null) {
							photo = BitmapFactory.decodeFile(filePath);
							if (photo != null) {
								base64Photo = AppUtils.imgToBase64(photo);
							} else {
								break;
							}
						} else {
							// 获得图片的base64值
							base64Photo = AppUtils.imgToBase64(photo);
						}
						// The list size before adding picks the preview tile: 0 fills iv_eva_add1,
						// 1 fills iv_eva_add2 and 2 fills iv_eva_add3. The Base64 text is appended
						// afterwards, so tile order matches list order.
						switch (imagesBase64.size()) {
						case 0:
							iv_eva_add1.setImageBitmap(photo);
							break;
						case 1:
							iv_eva_add2.setImageBitmap(photo);
							break;
						case 2:
							iv_eva_add3.setImageBitmap(photo);
							break;
						default:
							break;
						}
						imagesBase64.add(base64Photo);
					}
				}
				break;
			}
		}
	}

	/**
	 * Joins the entries with commas: for ["A", "B"] the loop builds "A,B," and substring drops the
	 * final comma to give "A,B". It needs at least one entry, which the caller checks before
	 * calling.
	 */
	public String getBase64Str(List<String> imagesBase64) {
		String strBase64 = "";
		for (int i = 0; i < imagesBase64.size(); i++) {
			strBase64 += imagesBase64.get(i) + ",";
		}
		return strBase64.substring(0, strBase64.length() - 1);
	}
}
