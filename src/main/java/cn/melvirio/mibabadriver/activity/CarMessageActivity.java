/*
 * Screen where a driver enters the vehicle's details for registration, or views them read-only
 * when the intent's "type" extra is 2. Photos live in Bimp's static lists, which GridAdapter and
 * PhotoActivity also read. Bimp.bmp starts with an add tile, and cropped photos are inserted
 * before it. Each photo's base64 string goes into Bimp.upload, and the complete button checks that
 * list before it posts. In view mode, getCarMessage replaces the grid contents with images
 * downloaded from the server. onDestroy clears Bimp so that the next screen using it does not see
 * this page's photos.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;
import an.melvirio.appoaframework.utils.MyUtils;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.bean.CarMessageBean;
import cn.melvirio.mibabadriver.bean.CarTypeBean;
import cn.melvirio.mibabadriver.bean.RegisterBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.MD5;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;
import cn.melvirio.mibabadriver.utils.image.activity.PhotoActivity;
import cn.melvirio.mibabadriver.utils.image.adapter.GridAdapter;
import cn.melvirio.mibabadriver.utils.image.utils.Bimp;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆信息页面
 */
public class CarMessageActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Displays Bimp.bmp through GridAdapter; in edit mode its last cell is the add tile that opens
	 * the camera or album chooser.
	 */
	private GridView gridView;                         //图片显示gridview
	private EditText et_car_number;                    //车牌号
	private RelativeLayout rl_car_type;                //选择车辆类型
	private TextView tv_car_type, tv_car_lenght, tv_car_width, tv_car_height, tv_car_load;       //车辆类型、车长、车宽、车高、载重
	private TextView tv_complete;                      //完成按钮
	
	/**
	 * Reads the shared Bimp lists, so it is notified after every change to Bimp.bmp, including
	 * changes made on the UI thread after a download.
	 */
	private GridAdapter adapter;
	/**
	 * Comes from the intent extra "phone". It is sent both when fetching vehicle types and when
	 * registering.
	 */
	private String phone;                              //手机号
	/**
	 * Comes from the intent extra "pwd" and is only ever sent as its MD5 hash.
	 */
	private String pwd;                                //密码
	private int count = 4;
	/**
	 * Camera and album results are both routed into the crop step with CUT_IMAGE_REQUEST_CODE;
	 * only the crop result adds a photo to the grid.
	 */
	private final int CAPTURE_REQUEST_CODE = 4;        //摄像头
	private final int IMAGE_REQUEST_CODE = 8;          //本地相册
	private final int CUT_IMAGE_REQUEST_CODE = 7;      //裁剪图片
	/**
	 * Holds the most recently cropped image as base64; it is appended to Bimp.upload when the
	 * photo is added.
	 */
	private String base64Photo;                        //裁剪后图片的base64
	/**
	 * Refilled on each successful type fetch; the list dialog's adapter and its item clicks both
	 * index into this list by position.
	 */
	private List<CarTypeBean.DataBean> carTypeMessage = new ArrayList<CarTypeBean.DataBean>();    //车辆类型数据
	/**
	 * Stays null until a type is tapped in the dialog. Submitting requires it, and its id and
	 * dimensions are sent instead of the text shown on screen.
	 */
	private CarTypeBean.DataBean selectBean;           //选中的车辆类型
	/**
	 * Read from SpUtils under "userid" with a default of "0", and used only by the view-mode
	 * request.
	 */
	private String driverId;                           //司机id
	/**
	 * Read from the intent's "type" extra, or -1 when absent. The value 2 switches the page to
	 * read-only viewing.
	 */
	private int openType;                              //页面跳转的类型
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_car_message);
	}

	@Override
	public void initViews() {
		// Only the result for request code 127 (camera) is acted on in doNext; results for the
		// storage requests and for code 100 are ignored.
		AtyUtils.requestPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 129);
		AtyUtils.requestPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE, 128);
		AtyUtils.requestPermission(mActivity, Manifest.permission.CAMERA, 127);
		
		AppUtils.initTitleBar(mActivity, true, "车辆信息", "", false, null);
		gridView = (GridView) findViewById(R.id.gv_car_picture);
		et_car_number = (EditText) findViewById(R.id.et_car_number);
		rl_car_type = (RelativeLayout) findViewById(R.id.rl_car_type);
		tv_car_lenght = (TextView) findViewById(R.id.tv_car_lenght);
		tv_car_width = (TextView) findViewById(R.id.tv_car_width);
		tv_car_height = (TextView) findViewById(R.id.tv_car_height);
		tv_car_load = (TextView) findViewById(R.id.tv_car_load);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		
		//给textView下划线
		tv_car_lenght.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_car_width.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_car_height.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		//设置监听
		tv_complete.setOnClickListener(this);
		rl_car_type.setOnClickListener(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		doNext(requestCode, grantResults);
	}
	
	/**
	 * 处理权限申请结果
	 * @param requestCode
	 * @param grantResults
	 */
	private void doNext(int requestCode, int[] grantResults) {
		// An empty grantResults array, as for an interrupted request, is skipped; a denied camera
		// permission shows a toast and closes the page.
		if (requestCode == 127 && grantResults.length > 0) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void initData() {
		AtyUtils.requestPermission(mActivity, Manifest.permission.CAMERA, 100);
		//获取用户手机号和密码
		phone = getIntent().getStringExtra("phone");
		pwd = getIntent().getStringExtra("pwd");
		driverId = (String) SpUtils.getData(mActivity, "userid", "0");
		openType = getIntent().getIntExtra("type", -1);
		if(openType == 2){
			//如果打开类型为2(查看页面)，将完成按钮隐藏
			tv_complete.setVisibility(View.GONE);
		}
		
		//图片选择
		Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.add_img);
		// The add_img bitmap is the first entry in Bimp.bmp. Photos are later inserted before it,
		// so it stays the last cell, and the grid click handler treats the last cell as the add
		// button.
		Bimp.bmp.add(bm);
		adapter = new GridAdapter(mActivity);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// In view mode every cell is just a preview, opened in PhotoActivity with TYPE 3
				// at the tapped position.
				if (openType == 2) {
					Intent intent = new Intent(mActivity, PhotoActivity.class);
					intent.putExtra("TYPE", 3);
					intent.putExtra("PAGE", position);
					startActivity(intent);
				} else if (position == gridView.getChildCount() - 1) {
					// A size of 5 means four photos plus the add tile, which is the upload limit.
					if (Bimp.bmp.size() == 5) {
						ToastUtils.showToast(mActivity, "最多上传4张图片");
					} else {
						View view = View.inflate(mActivity, R.layout.dialog_select_picture, null);
						// The chooser dialog sits at the bottom, fills the window and slides in
						// like an input method. Its camera and album options launch external
						// pickers whose results come back in onActivityResult.
						final Dialog showDilaog = new Dialog(mActivity, R.style.simpledialog);
						showDilaog.setContentView(view);
						Window window = showDilaog.getWindow();
						WindowManager.LayoutParams params = window.getAttributes();
						params.gravity = Gravity.BOTTOM;
						params.width = WindowManager.LayoutParams.MATCH_PARENT;
						params.height = WindowManager.LayoutParams.MATCH_PARENT;
						window.setAttributes(params);
						window.setWindowAnimations(android.R.style.Animation_InputMethod);

						TextView tv_camera_pic = (TextView) view.findViewById(R.id.tv_camera_pic);
						TextView tv_native_pic = (TextView) view.findViewById(R.id.tv_native_pic);
						TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
						ImageView iv_back = (ImageView) view.findViewById(R.id.iv_title_bar_back);

						tv_camera_pic.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppUtils.getCaptrueImage(mActivity, CAPTURE_REQUEST_CODE);
								showDilaog.dismiss();
							}
						});
						tv_native_pic.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppUtils.getNativeImage(mActivity, IMAGE_REQUEST_CODE);
								showDilaog.dismiss();
							}
						});
						tv_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDilaog.dismiss();
							}
						});
						iv_back.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDilaog.dismiss();
							}
						});
						showDilaog.show();
					}
				} else {
					// An empty string from Bimp.getBase64Str is taken to mean the images are not
					// ready yet; otherwise the photo is previewed with TYPE 0.
					String str = Bimp.getBase64Str();
					if (TextUtils.isEmpty(str)) {
						ToastUtils.showToast(mActivity, "正在加载图片，请稍后...");
					} else {
						Intent intent = new Intent(mActivity, PhotoActivity.class);
						intent.putExtra("TYPE", 0);
						intent.putExtra("PAGE", position);
						startActivity(intent);
					}
				}
			}
		});

		// Existing data is loaded only in view mode and only when a connection is available.
		if (openType == 2) {
			//车辆信息获取
			if (AppUtils.isConn(mActivity)) {
				getCarMessage();
			} else {
				ToastUtils.showToast(mActivity, "当前网络不可用");
			}
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// In view mode every click is ignored, so the vehicle type cannot be changed; the complete
		// button is already hidden.
		if (openType == 2) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.rl_car_type:
			//选择车辆类型
			getCarTyepFromNet();
			break;
			
		case R.id.tv_complete:
			//验证并提交
			String carNumber = et_car_number.getText().toString().trim();
			if(TextUtils.isEmpty(carNumber)){
				ToastUtils.showToast(mActivity, "车牌号不能为空");
			}else if(Bimp.upload.size() == 0){
				ToastUtils.showToast(mActivity, "请上传照片");
			}else if(selectBean == null){
				ToastUtils.showToast(mActivity, "请选择车辆类型");
			}else{
				commitRegister();
			}
			break;
		}
	}
	
	/**
	 * 获取车辆信息
	 */
	private void getCarMessage() {
		// All the handling happens in the ResultFilter's handle method. onSuccess is empty, and
		// onFilterError and onError only close the loading dialog, with onError also showing a
		// toast.
		ShowDialog("加载中...");
		Map<String, String> params = new HashMap<String, String>();
		// The token is the AES-encoded driver id, while driver_id itself is sent as plain text.
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		NetUtils.request("http://api.example/driver_appws.asmx/Get04VehicleInfo", params, Bean.class,new ResultFilter<String>(){
			@Override
			public String handle(String json) {
				dismissDialog();
				LogUtil.d("json : " + json);
				if(TextUtils.isEmpty(json)){
					ToastUtils.showToast(mActivity, "网络出问题了");
				}else{
					CarMessageBean bean = JSON.parseObject(json, CarMessageBean.class);
					// Code 200 means success, and only the first entry of data is displayed; any
					// other code shows the server's message.
					if(bean.code == 200){
						CarMessageBean.DataBean dataBean = bean.data.get(0);
						
						//显示车牌号
						et_car_number.setText(dataBean.car_num);
						//显示车辆类型
						tv_car_type.setText(dataBean.vt_name);
						//车长
						tv_car_lenght.setText(dataBean.length + "m");
						//车宽
						tv_car_width.setText(dataBean.width + "m");
						//车高
						tv_car_height.setText(dataBean.height + "m");
						//载重
						tv_car_load.setText(dataBean.weight + "吨");
						
						//图片显示
						List<CarMessageBean.DataBean.CarImg> img_guid = dataBean.img_guid;
						// Clearing bmp also removes the add tile, so the grid shows only the
						// server's images, in the order of the URL list.
						Bimp.bmp.clear();
						Bimp.url.clear();
						for (final CarMessageBean.DataBean.CarImg carImg : img_guid) {
							Bimp.url.add(carImg.thumb_path);
							Bimp.max += 1;
							//图片按url的顺序占位，下载完在主线程放回原位
							final int index = Bimp.bmp.size();
							Bimp.bmp.add(null);
							// Each image gets its own thread because getBitmap blocks on the
							// network. The result is written back through runOnUiThread because
							// Bimp.bmp and the adapter are touched on the main thread.
							new Thread() {
								@Override
								public void run() {
									final Bitmap bitmap = getBitmap(carImg.thumb_path);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A failed download leaves null in its slot and shows
											// a toast, but the grid is still refreshed.
											if (bitmap == null) {
												ToastUtils.showToast(mActivity, "图片加载失败");
											}
											//离开页面后Bimp已清空
											if (index < Bimp.bmp.size()) {
												// Each thread fills only its own reserved slot. With
												// three URLs, slots 0, 1 and 2 are reserved first,
												// so if the third download finishes first it still
												// lands at index 2.
												Bimp.bmp.set(index, bitmap);
											}
											adapter.notifyDataSetChanged();
										}
									});
								}
							}.start();
						}
					}else{
						ToastUtils.showToast(mActivity, bean.message);
					}
				}
				return null;
			}
		}, new ResultListener<Bean>() {
			@Override
			public void onSuccess(List<Bean> data) {
			}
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
	}
	
	
	/**
	 * 提交注册信息
	 */
	private void commitRegister(){
		// Nothing is shown or sent without a connection; the toast in the else branch covers that
		// case.
		if (AppUtils.isConn(mActivity)) {
			ShowDialog("提交中...");
			// The image data sent is whatever Bimp.getBase64Str builds from the shared state, not
			// just base64Photo.
			String base64Imgs = Bimp.getBase64Str();            //图片
			String carNumber = et_car_number.getText().toString().trim();    //车牌号
			Map<String, String> params = new HashMap<String, String>();
			// The token is the AES-encoded phone, the phone is also sent as plain text, and the
			// password is sent as its MD5 hash.
			params.put("token", AESUtils.encode(phone));
			params.put("mobile", phone);
			params.put("password", MD5.GetMD5Code(pwd));
			params.put("imgBase64Str", base64Imgs);
			params.put("car_num", carNumber);
			params.put("vt_id", selectBean.id);
			params.put("weight", selectBean.weight);
			params.put("volume", selectBean.volume);
			params.put("length", selectBean.length);
			params.put("width", selectBean.width);
			params.put("height", selectBean.height);
			NetUtils.request("http://api.example/driver_appws.asmx/UI01Regist", params, RegisterBean.class,new ResultFilter<String>(){
				@Override
				public String handle(String json) {
					LogUtil.d("json : " + json);
					dismissDialog();
					if(TextUtils.isEmpty(json)){
						ToastUtils.showToast(mActivity, "网络出问题了");
					}else{
						RegisterBean registerBean = JSON.parseObject(json, RegisterBean.class);
						// Code 200 closes the page, which in turn clears Bimp in onDestroy; any
						// other code shows the server's message and keeps the entered data.
						if(registerBean.code == 200){
							ToastUtils.showToast(mActivity, "注册成功!");
							finish();
						}else{
							ToastUtils.showToast(mActivity, registerBean.message);
						}
					}
					return null;
				}
			}, new ResultListener<RegisterBean>() {
				@Override
				public void onSuccess(List<RegisterBean> data) {
				}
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
	
	/**
	 * 从服务器读取车辆类型
	 */
	private void getCarTyepFromNet(){
		// The type list is fetched again on every tap of the type row rather than cached.
		if(AppUtils.isConn(mActivity)){
			ShowDialog("获取车辆类型中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(phone));
			params.put("mobile", phone);
			NetUtils.request("http://api.example/driver_appws.asmx/Get00VTypes", params, CarTypeBean.class,new ResultFilter<String>(){
				@Override
				public String handle(String json) {
					dismissDialog();
					LogUtil.d("json : " + json);
					if(TextUtils.isEmpty(json)){
						ToastUtils.showToast(mActivity, "网络出问题了");
					}else{
						CarTypeBean carTypeBean = JSON.parseObject(json, CarTypeBean.class);
						if(carTypeBean.code == 200){
							// The list is cleared before the new data is added, so repeated
							// fetches do not duplicate entries.
							carTypeMessage.clear();
							carTypeMessage.addAll(carTypeBean.data);
							showCarTypeDialog();
						}else{
							ToastUtils.showToast(mActivity, carTypeBean.message + "");
						}
					}
					return null;
				}
			}, new ResultListener<CarTypeBean>() {
				@Override
				public void onSuccess(List<CarTypeBean> data) {
				}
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
		}else{
			ToastUtils.showToast(mActivity, "当前网络不可用,请检查网络设置");
		}
	}
	
	/**
	 * 显示车辆类型对话框
	 */
	private void showCarTypeDialog() {
		View view = View.inflate(mActivity, R.layout.dialog_car_type, null);
		// The dialog is built by AppUtils.showDilaog and only shown at the end, after both
		// listeners are attached.
		final Dialog carTypeDialog = AppUtils.showDilaog(mActivity, view, R.style.simpledialog, Gravity.BOTTOM);
		//取消按钮的点击事件
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carTypeDialog.dismiss();
			}
		});
		//下拉列表
		ListView lv_carType = (ListView) view.findViewById(R.id.lv_car_type);
		lv_carType.setAdapter(new MyCarTypeListAdapter());
		lv_carType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 indexes the same carTypeMessage list the adapter draws from. Choosing a
				// type fills the type, length, width, height and load fields.
				selectBean = carTypeMessage.get(arg2);
				tv_car_type.setText(selectBean.title);
				tv_car_lenght.setText(selectBean.length + "m");
				tv_car_width.setText(selectBean.width + "m");
				tv_car_height.setText(selectBean.height + "m");
				tv_car_load.setText(selectBean.weight + "吨");
				carTypeDialog.dismiss();
			}
		});
		carTypeDialog.show();
	}
	
	/**
	 * Rows are built only from the position in getView, so getItem returning null and getItemId
	 * returning 0 do not affect what is shown. A new TextView is created for every row.
	 */
	private class MyCarTypeListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return carTypeMessage.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(mActivity);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
					AbsListView.LayoutParams.WRAP_CONTENT);
			textView.setTextSize(16);
			// The 12dp vertical padding is converted to pixels for the current screen before it is
			// applied.
			int dp = MyUtils.dip2px(mActivity, 12);
			textView.setPadding(0, dp, 0, dp);
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(ContextCompat.getColor(mActivity, R.color.darkGrays));
			textView.setText(carTypeMessage.get(position).title);
			return textView;
		}
	}
	
	
	
	//************************************************相册图片选择***********************************************//
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled camera, album or crop leaves the Bimp
		// lists untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAPTURE_REQUEST_CODE:
				// The camera writes its picture to AppUtils.tempFile, which is cropped with the
				// same arguments as an album pick.
				Uri uri = Uri.fromFile(AppUtils.tempFile);
				AppUtils.startPhotoZoom(mActivity, CUT_IMAGE_REQUEST_CODE, uri, 4, 3, 360, 360);
				break;
			case CUT_IMAGE_REQUEST_CODE:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The cropped bitmap is taken from the "data" extra; when that is missing,
						// it is decoded from the "filePath" extra.
						Bitmap photo = extras.getParcelable("data");
						String filePath = extras.getString("filePath");
						if(photo == null){
							photo = BitmapFactory.decodeFile(filePath);
							if(photo != null){
								base64Photo = AppUtils.imgToBase64(photo);
							}
						}else{
							base64Photo = AppUtils.imgToBase64(photo);
						}
						// With no usable bitmap, nothing is added to any list and the grid does
						// not change.
						if(photo == null){
							//裁剪结果里没有可用的图片
							break;
						}
						// Inserting at size-1 keeps the add tile last: [add] becomes [p1, add],
						// and a second photo gives [p1, p2, add].
						Bimp.bmp.add(Bimp.bmp.size() - 1, photo);
						// drr, max and upload grow together with bmp. The complete button checks
						// upload, so a photo counts only once it reaches this point.
						Bimp.drr.add(filePath);
						Bimp.max += 1;
						LogUtil.d("bottom 64 : " + base64Photo);
						LogUtil.d("file path : " + filePath);
						Bimp.upload.add(base64Photo);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					Uri nativeUri = data.getData();
					AppUtils.startPhotoZoom(mActivity, CUT_IMAGE_REQUEST_CODE, nativeUri, 4, 3, 360, 360);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the grid on return, for example from PhotoActivity, so it matches the shared
		// Bimp lists.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's lists are static and outlive this activity. Clearing them here is what the index
		// check in getCarMessage's download callback relies on.
		Bimp.clear();
	}
	
	/**
	 * Blocking download, called only from the worker threads in getCarMessage. Any exception while
	 * connecting or decoding returns null, and the stream is closed in finally whenever it was
	 * opened.
	 */
	public static Bitmap getBitmap(String imageUrl) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			URLConnection con = url.openConnection();
			con.setDoInput(true);
			con.connect();
			is = con.getInputStream();
			bitmap = BitmapFactory.decodeStream(is, null, null);
		} catch (Exception e) {
			return bitmap;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	
	
}
