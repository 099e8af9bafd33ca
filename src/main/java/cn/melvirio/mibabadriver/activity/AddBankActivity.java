/*
 * Adds a bank card for the logged-in driver: the user types a holder name and card number and
 * picks a bank from a server-supplied list. Tapping the chooser fetches the list, fills the
 * parallel lists cards and list, and shows them in a PopBottomList. Picking an item copies that
 * card's id and name into bankinfo_id and bankinfo_name by position. Saving validates the fields
 * in order, posts them with the driver token, and on code "200" returns RESULT_OK and closes.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.CardList;
import cn.melvirio.mibabadriver.net.ZmBeanRequest;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.pop.PopBottomList;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_addbank_name,et_addbank_num;
	private LinearLayout ll_addbank_choose;//选择银行卡
	private TextView tv_addbank_choose;
	private Button btn_addbank_ok;//保存按钮
	private PopBottomList popBottomList;
	/**
	 * Server bank entries; replaced on each successful list request and read by popup position.
	 */
	private List<CardList.DataBean> cards = new ArrayList<>();
	/**
	 * Display names built from cards in the same order, so a popup index maps straight to cards.
	 */
	private List<String> list = new ArrayList<>();
	private List<String> bankIds = new ArrayList<>();
	private InputMethodManager inputMethodManager;
	/**
	 * Stays empty until a bank is picked, and it is sent as-is in the save request.
	 */
	private String bankinfo_id ="";//选择的银行卡id
	private String bankinfo_name ="";//选择的银行卡名字

	@Override
	public void onCreateThisActivity() {
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_addbank);
	}

	private void hideSoftKeyboard() {
		// Hides the keyboard only when the window is not already in the hidden soft-input state
		// and some view holds focus, since getCurrentFocus supplies the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			if (inputMethodManager != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "添加银行卡", null, false, null);
		// Touching the scroll area dismisses the keyboard, and returning false lets the scroll
		// view still handle the touch.
		findViewById(R.id.sv_addbank_all).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
		et_addbank_name = (EditText) findViewById(R.id.et_addbank_name);
		et_addbank_num = (EditText) findViewById(R.id.et_addbank_num);
		ll_addbank_choose = (LinearLayout) findViewById(R.id.ll_addbank_choose);
		tv_addbank_choose = (TextView) findViewById(R.id.tv_addbank_choose);
		btn_addbank_ok = (Button) findViewById(R.id.btn_addbank_ok);
		popBottomList = new PopBottomList(mActivity);
		AtyUtils.controlKeyboardLayout(findViewById(R.id.ll_addbank_all),
				btn_addbank_ok);
	}

	@Override
	public void initData() {
		ll_addbank_choose.setOnClickListener(this);
		btn_addbank_ok.setOnClickListener(this);

		popBottomList.setOnClickListItemListener(new PopBottomList.OnClickListItemListener() {
			@Override
			public void onClickListItem(String item, int position) {
				tv_addbank_choose.setText(item);
				// position indexes cards directly because list was built from cards in the same
				// loop and order.
				if(cards!=null&&cards.size()>0){
					CardList.DataBean card = cards.get(position);
					bankinfo_id = card.id;
					bankinfo_name = card.name;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_addbank_choose:
			hideSoftKeyboard();
			getCardList();
			break;

		case R.id.btn_addbank_ok:
			bindCard();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存
	 */
	private void bindCard(){
		// Checks run in order and the first failure shows its toast and stops, e.g. an empty name
		// is reported even if the card number is also empty.
		if (AtyUtils.isTextEmpty(et_addbank_name)) {
			AtyUtils.showShort(mActivity, "请输入姓名", false);
			return;
		}
		if (AtyUtils.isTextEmpty(et_addbank_num)) {
			AtyUtils.showShort(mActivity, "请输入卡号", false);
			return;
		}
		// Only a minimum length is enforced: a 15-character number is rejected and a 19-digit one
		// passes; there is no maximum and no digit check.
		if (AtyUtils.getText(et_addbank_num).length()<16) {
			AtyUtils.showShort(mActivity, "请输入正确的卡号", false);
			return;
		}
		// Bank selection is judged by the chooser's text, which is set in the same listener that
		// sets bankinfo_id.
		if (AtyUtils.isTextEmpty(tv_addbank_choose)) {
			AtyUtils.showShort(mActivity, "请选择银行", false);
			return;
		}
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(MyApplication.mID));
			params.put("driver_id", MyApplication.mID);
			params.put("name", AtyUtils.getText(et_addbank_name));
			params.put("no", AtyUtils.getText(et_addbank_num));
			params.put("bankinfo_id", bankinfo_id);
			params.put("bankinfo_name", bankinfo_name);
			// Every newly added card is sent with is_default set to "是".
			params.put("is_default", "是");

			MyHttpUtils.request("http://api.driver.example/driver_appws.asmx/Get04BankinfoAdd", params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					System.out.println(response);
					try {
						JSONObject object = new JSONObject(response);
						// code is compared as the string "200"; the server message is toasted on
						// both success and failure.
						if (object.getString("code").equals("200")) {
							MyUtils.showToast(mActivity, object.getString("message"));
							Intent intent = new Intent();
							// RESULT_OK tells the activity that started this one that a card was
							// saved.
							setResult(RESULT_OK, intent);
							finish();
						} else {
							MyUtils.showToast(mActivity, object.getString("message"));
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

	/**
	 * 获取银行列表
	 */
	private void getCardList() {
		// Each tap on the chooser requests the list again rather than reusing the previous result.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			System.out.println("获取银行卡");
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(MyApplication.mID));
			params.put("driver_id", MyApplication.mID);
			ZmNetUtils.request(new ZmBeanRequest<CardList>("http://api.driver.example/driver_appws.asmx/Get04BankList", params,
					CardList.class, new Response.Listener<CardList>() {
						@Override
						public void onResponse(CardList bean) {
							Log.i("银行卡配置列表", JSON.toJSONString(bean));
							System.out.println(JSON.toJSONString(bean));
							if (bean != null) {
								if (TextUtils.equals(bean.code, "200")) {
									// The server list replaces cards even when it is empty, but
									// the popup is only shown for a non-empty list.
									cards = bean.data;
									if(cards!=null&&cards.size()>0){
										// Clearing list keeps repeated taps from showing each bank
										// name more than once.
										list.clear();
										for (int i = 0; i < cards.size(); i++) {
											list.add(cards.get(i).name);
											bankIds.add(cards.get(i).id);
										}
										if (list != null && list.size() > 0 && popBottomList != null) {
											// The popup is anchored to the save button with the
											// title "选择银行".
											popBottomList.show(btn_addbank_ok, "选择银行", list);
										}
									}
								} else {
									MyUtils.showToast(mActivity, bean.message);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							MyUtils.showToast(mActivity, "联网失败，请检查网络。");
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
}
