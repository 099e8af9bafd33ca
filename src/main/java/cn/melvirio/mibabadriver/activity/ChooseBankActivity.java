/*
 * Lists the driver's bank cards and hands the tapped one back to the caller. getCardList posts the
 * driver id and swaps the reply's data into bankCardList and the adapter. The title menu toggles
 * the adapter's delete mode, and a delete from the adapter reloads the list once the server
 * accepts it. The add icon opens AddBankActivity for a result, and a returned card triggers a
 * reload.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.adapter.BankCardAdapter;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.BankCard;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.net.ZmBeanRequest;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseBankActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult for AddBankActivity and matched again in
	 * onActivityResult.
	 */
	public static final int ADD_BANK_CARD = 1;

	private ListView lv_bank_cards;
	private ImageView iv_add_bankcard;
	private TextView tv_title_bar_menu;

	/**
	 * Shared with the adapter; getCardList replaces it with the server's list, and row clicks
	 * index into whichever list is current, so positions match the rows shown.
	 */
	private List<BankCard.DataBean> bankCardList = new ArrayList<>();
	private BankCardAdapter bankCardAdapter;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_choose_bank);
	}

	@Override
	public void initViews() {
		findViewById(R.id.iv_title_bar_back).setOnClickListener(this);
		tv_title_bar_menu = (TextView) findViewById(R.id.tv_title_bar_menu);
		tv_title_bar_menu.setText("编辑");
		tv_title_bar_menu.setOnClickListener(this);
		iv_add_bankcard = (ImageView) findViewById(R.id.iv_add_bankcard);
		iv_add_bankcard.setOnClickListener(this);
		lv_bank_cards = (ListView) findViewById(R.id.lv_bank_cards);
		bankCardAdapter = new BankCardAdapter(mActivity, bankCardList,false);
		lv_bank_cards.setAdapter(bankCardAdapter);
		// The adapter passes the card to remove, and its id goes out as bi_id. On code 200 the
		// whole list is fetched again rather than the row being dropped locally. The server
		// message is shown whatever the code, but a null bean does nothing.
		bankCardAdapter.setOnDeleteBankcardListener(new BankCardAdapter.OnDeleteBankcardListener() {
			@Override
			public void onDeleteBankcard(BankCard.DataBean t) {
				if (ZmNetUtils.isNetworkConnect(mActivity)) {
					ShowDialog("正在删除银行卡，请稍后...");
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", AESUtils.encode(MyApplication.mID));
					params.put("driver_id", MyApplication.mID);
					params.put("bi_id", t.id);
					ZmNetUtils.request(new ZmBeanRequest<Bean>("http://freight-api.example/driver_appws.asmx/Get04BankinfoDel", params, Bean.class,
							new Response.Listener<Bean>() {
								@Override
								public void onResponse(Bean bean) {
									dismissDialog();
									Log.i("删除银行卡",JSON.toJSONString(bean));
									if (bean!=null){
										if (bean.code==200){
											getCardList();
										}
										AtyUtils.showShort(mActivity,bean.message,false);
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissDialog();
							AtyUtils.showShort(mActivity, "网络不稳定，请稍后再试！", false);
						}
					}));
				} else {
					ZmNetUtils.setNetworkConnect(mActivity);
				}
			}
		});
		lv_bank_cards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//在当前activity返回设值
				Intent data=new Intent();
				// The card is returned under the CHOOSE_BANK_CARD key with RESULT_OK, so the
				// caller must read that key in its own onActivityResult.
				data.putExtra("CHOOSE_BANK_CARD",bankCardList.get(position));
				//RESULT_OK 的值是-1
				setResult(RESULT_OK,data);
				//销毁当前的activity
				finish();
			}
		});
	}

	@Override
	public void initData() {
		getCardList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_back:
			finish();
			break;
		case  R.id.tv_title_bar_menu://编辑
			editBankcard(AtyUtils.getText(tv_title_bar_menu));
			break;
		case R.id.iv_add_bankcard:
			startActivityForResult(new Intent(mActivity, AddBankActivity.class), ADD_BANK_CARD);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply that carries an Intent reloads the list; a cancelled add screen
		// leaves it unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_BANK_CARD:
				if (data!=null){
					// Passing the current menu label flips the mode, so delete mode turns off and
					// normal mode turns delete mode on.
					editBankcard(AtyUtils.getText(tv_title_bar_menu));
					getCardList();
				}
				break;
			}
		}
	}

	/**
	 * 获取银行卡列表
	 */
	private void getCardList() {

		// The list is emptied and pushed to the adapter before the request, so old rows disappear
		// even if the request later fails or no network is found.
		bankCardList.clear();
		bankCardAdapter.setList(bankCardList);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			ShowDialog("正在加载，请稍后...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(MyApplication.mID));
			params.put("driver_id", MyApplication.mID);
			ZmNetUtils.request(new ZmBeanRequest<BankCard>("http://freight-api.example/driver_appws.asmx/Get04BankinfoList", params, BankCard.class,
					new Response.Listener<BankCard>() {
						@Override
						public void onResponse(BankCard bean) {
							dismissDialog();
							System.out.println(JSON.toJSONString(bean));
							Log.i("用户银行卡列表",JSON.toJSONString(bean));
							if (bean != null) {
								// BankCard carries code as a string, unlike Bean, hence the text
								// comparison. When cards come back the add icon is hidden, any
								// other code shows it, and a null bean leaves it unchanged.
								if (TextUtils.equals(bean.code,"200")) {
									bankCardList = bean.data;
									System.out.println(bankCardList.size());
									bankCardAdapter.setList(bankCardList);
									iv_add_bankcard.setVisibility(View.GONE);
								}else {
									iv_add_bankcard.setVisibility(View.VISIBLE);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println(error.toString());
							dismissDialog();
							AtyUtils.showShort(mActivity, "网络不稳定，请稍后再试！", false);
						}
					}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Works from the visible label: 编辑 turns delete mode on and relabels to 完成, 完成 turns it off
	 * again, and any other text does nothing.
	 */
	private void editBankcard(String menu) {
		if (TextUtils.equals(menu,"编辑")) {
			tv_title_bar_menu.setText("完成");
			bankCardAdapter.setDelete(true);
		} else if (TextUtils.equals(menu,"完成")){
			tv_title_bar_menu.setText("编辑");
			bankCardAdapter.setDelete(false);
		}

	}
}
