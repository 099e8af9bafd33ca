/*
 * A driver profile screen that fills its views from the values saved at login and sends each
 * tapped row to an editor. Nickname and address edits go to FillInfoActivity2 with request code
 * 990, and onActivityResult writes the returned text into the matching view. Tapping the avatar
 * opens a picture popup whose gallery (16) or camera (32) result goes to cropping. The crop result
 * (9989) is uploaded through upuserinfo, which posts it to the modify-info service with the driver
 * id in MyApplication.mID. getCarTyepFromNet shows the carList labels in a bottom dialog and
 * writes the chosen label into tv_news.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.inter.TitleBarInterface;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.pop.SelectGenderPopwin;
import cn.melvirio.mibabadriver.pop.SelectPicPopwin;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.PotoCast;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;
import cn.melvirio.mibabadriver.weight.CircleImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人信息
 */
public class UserInfoActvity extends BaseActivity implements View.OnClickListener {
	private CircleImageView touxiang;
	private TextView tv_nickname;
	public TextView tv_sex;
	public TextView tv_phone;
	private TextView tv_adress;
	public TextView tv_news;
	private TextView tv_okname;
	/**
	 * Six car-type labels added in initViews. List positions in the dialog map straight onto this
	 * list.
	 */
	private List<String> carList = new ArrayList<String>();

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_userinfo);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "我的资料", "完成", false, new TitleBarInterface() {
			@Override
			public void clickMenu() {

			}
		});
		carList.add("栏板车");
		carList.add("厢式货车");
		carList.add("高档车");
		carList.add("小面");
		carList.add("中面");
		carList.add("大面");

		tv_adress = (TextView) findViewById(R.id.tv_adress);
		touxiang = (CircleImageView) findViewById(R.id.touxiang);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_news = (TextView) findViewById(R.id.tv_news);
		tv_okname = (TextView) findViewById(R.id.tv_okname);
		// The verification row gets a click listener only when the saved flag is not "1". A
		// verified driver therefore cannot open the verification screen from here.
		if ((SpUtils.getData(mActivity, "is_verify", "")).equals("1")) {
			tv_okname.setText("已认证");
		} else {
			tv_okname.setText("未认证");
			findViewById(R.id.ll_okname).setOnClickListener(this);
		}
		String avater = (String) SpUtils.getData(mActivity, "Avatar", "");
		// With no saved avatar the layout's default image stays.
		if (!TextUtils.isEmpty(avater)) {
			ImageLoader.getInstance().displayImage(avater, touxiang);
		}
		// The second argument is what is shown when the key was never saved, for example before
		// the first login.
		tv_nickname.setText((String) SpUtils.getData(mActivity, "NickName", "昵称"));
		tv_sex.setText((String) SpUtils.getData(mActivity, "sex", "男"));
		tv_adress.setText((String) SpUtils.getData(mActivity, "area", "例如：高新区"));
		touxiang.setOnClickListener(this);
		tv_news.setOnClickListener(this);
		findViewById(R.id.ll_nickname).setOnClickListener(this);
		findViewById(R.id.ll_sex).setOnClickListener(this);
		findViewById(R.id.ll_fuwu).setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		// The "" prefix turns whatever SpUtils returns into text.
		tv_phone.setText("" + SpUtils.getData(mActivity, "Tel", ""));

		tv_adress.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.touxiang:
			// The picture popup is created on first tap and reused afterwards. The gender popup
			// below is created new on each tap.
			if (popwin == null) {
				popwin = new SelectPicPopwin(this);
			}

			popwin.show(v);
			break;
		case R.id.ll_nickname:
			Intent intnt1 = new Intent(mActivity, FillInfoActivity2.class);
			currentText = tv_nickname;
			// The current text is passed under "type", and the int "Type" marks the field: 0 is
			// the nickname, 1 is the address. onActivityResult reads "Type" back, because both
			// editors share request code 990.
			intnt1.putExtra("type", tv_nickname.getText().toString().trim());
			intnt1.putExtra("Type", 0);
			startActivityForResult(intnt1, 990);
			break;
		case R.id.ll_sex:
			SelectGenderPopwin selectGendeer = new SelectGenderPopwin(this);
			selectGendeer.show(v);
			break;
		case R.id.tv_phone:
			startNewActivity(PhonecaseACctvity.class);
			break;
		case R.id.ll_okname:
			startNewActivity(OKnameActvity.class);
			break;
		case R.id.tv_adress:
			Intent intnt2 = new Intent(mActivity, FillInfoActivity2.class);
			intnt2.putExtra("type", tv_adress.getText().toString().trim());
			intnt2.putExtra("Type", 1);
			startActivityForResult(intnt2, 990);
			break;
		// 车辆信息
		case R.id.tv_news:
			Intent intent = new Intent(mActivity, CarMessageActivity.class);
			// CarMessageActivity is opened with type 2.
			intent.putExtra("type", 2);
			startActivity(intent);

			break;
		case R.id.ll_fuwu:
			startNewActivity(FujiaFeiActvity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改个人信息
	 * 
	 */
	public void upuserinfo(String avater, String nick_name, String sex) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = new HashMap<String, String>();

			// The token is the AES-encoded MyApplication.mID, which StartActivity sets after chat
			// login. All three fields are always sent, and the avatar upload passes empty nickname
			// and sex.
			params.put("token", AESUtils.encode(MyApplication.mID));
			params.put("driver_id", MyApplication.mID);
			params.put("avater", avater);
			params.put("nick_name", nick_name);
			params.put("sex", sex);
			System.out.println(MyApplication.mID);
			MyHttpUtils.request("http://driver.example/driver_appws.asmx/Get04ModifyInfo", params,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissDialog();
					if (TextUtils.isEmpty(response)) {
						ToastUtils.showToast(mActivity, "网络不给力");
						return;
					}
					System.out.println(response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// Both codes show the server message. A non-JSON body, or a missing code
						// or message key, throws JSONException and shows the generic toast
						// instead.
						if (jsonObject.getInt("code") == 200) {
							MyUtils.showToast(mActivity, jsonObject.getString("message"));
						} else {
							MyUtils.showToast(mActivity, jsonObject.getString("message"));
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
					MyUtils.showToast(mActivity, "提交信息失败。");
				}
			});
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	private TextView currentText;
	SelectPicPopwin popwin;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results chain as follows: 16 is a gallery pick and 32 is a camera shot, and both go to
		// PotoCast.startPhotoZoom. 9989 is the crop result, which is uploaded.
		if (requestCode == 16) {// 调用相册后返回
			if (data == null) {
				return;
			}
			if (null != data) {
				Uri uri = data.getData();
				PotoCast.startPhotoZoom(mActivity, uri);
			}
		} else if (requestCode == 32) {// 直接调用相机后返回
			// The camera writes to PotoCast.tempFile, so cropping starts only if that file exists.
			if (PotoCast.tempFile.exists()) {
				Uri uri = Uri.fromFile(PotoCast.tempFile);
				PotoCast.startPhotoZoom(mActivity, uri);
			}
		} else if (requestCode == 9989) {// 裁切照片后返回
			if (data != null) {
				// The string returned from the crop data is sent as the avater field.
				base64Photo = PotoCast.sentPicToNext(mActivity, touxiang, data);
				upuserinfo(base64Photo, "", "");
			}
		} else if (requestCode == 990) {
			if (data != null) {
				// If the "Type" extra is missing it defaults to 1, so the text lands in the
				// address view. Only the presence of data decides whether any view is updated.
				int Type = data.getIntExtra("Type", 1);
				String content = data.getStringExtra("content");
				switch (Type) {
				case 0:
					tv_nickname.setText(content);
					break;
				case 1:
					tv_adress.setText(content);
					break;
				default:
					break;
				}
			}
		}

	}

	String base64Photo;

	/**
	 * Makes no network call: it checks connectivity, then shows carList in a bottom dialog.
	 * Tapping a row at position p writes carList.get(p) into tv_news and closes the dialog.
	 */
	private void getCarTyepFromNet() {
		if (AppUtils.isConn(mActivity)) {
			View view = View.inflate(mActivity, R.layout.dialog_car_type, null);
			final Dialog carTypeDialog = AppUtils.showDilaog(mActivity, view, R.style.simpledialog, Gravity.BOTTOM);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					carTypeDialog.dismiss();
				}
			});
			ListView lv_carType = (ListView) view.findViewById(R.id.lv_car_type);
			lv_carType.setAdapter(new MyCarTypeListAdapter());
			lv_carType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					tv_news.setText(carList.get(position));
					carTypeDialog.dismiss();
				}
			});
			carTypeDialog.show();
		} else {
			ToastUtils.showToast(mActivity, "当前网络不可用,请检查网络设置");
		}

	}

	private class MyCarTypeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return carList.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			// A new centred TextView is built on every call instead of reusing the given view,
			// with 16sp text and 12dp padding above and below.
			TextView textView = new TextView(mActivity);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			textView.setTextSize(16);
			int paddingPx = MyUtils.dip2px(mActivity, 12);
			textView.setPadding(0, paddingPx, 0, paddingPx);
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(ContextCompat.getColor(mActivity, R.color.darkGrays));
			textView.setText(carList.get(position));
			return textView;
		}

	}
}
