/*
 * Screen where a driver picks a feedback type and submits a text message. initData reads the
 * stored user id and, when online, requests the type list. The response filter stores that list
 * and builds one radio button per type. Checking a button maps its id back to a list entry and
 * records the type. commitFeedBack checks that a type and some text are present, posts them, and
 * closes the screen on code 200. Both responses are handled in the ResultFilter; the listeners'
 * onSuccess bodies are empty and only error paths use them.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.bean.FeedBackTypeBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YijianActvity extends BaseActivity {

	private RadioGroup radioGroup;
	private EditText et_message;
	/**
	 * Name of the chosen feedback type; the submit request sends only typeId, not this name.
	 */
	private String type;
	/**
	 * Read in initData, defaulting to "0" when no "userid" is saved; every request sends it as
	 * driver_id and, encoded by AESUtils, as token.
	 */
	private String driverId;
	/**
	 * Stays -1 until a radio button is checked; commitFeedBack refuses to submit while it is still
	 * -1.
	 */
	private int typeId = -1;
	/**
	 * Holds the server's types in the order their buttons were added; it is null until the type
	 * request returns code 200.
	 */
	private List<FeedBackTypeBean.DataBean> feedTypeList;
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_yijan);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "意见反馈", "", false, null);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		et_message = (EditText) findViewById(R.id.et_message);
		TextView tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitFeedBack();
			}

		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogUtil.d("check id : " + checkedId);
				// map the button id (its position + 1, set in initRadioGroup) back to its position in the type list
				int currentIndex = checkedId % feedTypeList.size();
					// With three types the button ids are 1, 2 and 3. Id 3 gives 3 % 3 = 0, so
					// index 2; id 1 gives 1, so index 0.
					if (currentIndex == 0) {
						currentIndex = feedTypeList.size() - 1;
					} else {
						currentIndex = currentIndex - 1;
					}
					FeedBackTypeBean.DataBean dataBean = feedTypeList.get(currentIndex);
					type = dataBean.name;
					typeId = dataBean.id;
			}
		});
		
	}
	@Override
	public void initData() {
		driverId = (String) SpUtils.getData(mActivity, "userid", "0");
		// Offline, the types are never fetched, so the empty radio group is hidden and no type can
		// be picked.
		if(AppUtils.isConn(mActivity)){
			getFeedBackTyep();
		} else {
			ToastUtils.showToast(mActivity, "当前网络不可用");
			radioGroup.setVisibility(View.GONE);
		}
	}
	protected void commitFeedBack() {
		if(AppUtils.isConn(mActivity)){
			String content = et_message.getText().toString().trim();
			// The type is checked before the text, so an empty form reports the missing type
			// first.
			if(typeId == -1){
				ToastUtils.showToast(mActivity, "请选择意见类型");
			} else if(TextUtils.isEmpty(content)){
				ToastUtils.showToast(mActivity, "请输入内容");
			} else {
				// The dialog shown here is closed by the filter, onFilterError or onError,
				// whichever path the response takes.
				ShowDialog("提交中...");
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", AESUtils.encode(driverId));
				params.put("driver_id", driverId);
				params.put("feedback_type", typeId +"");
				params.put("content", content);
				
				NetUtils.request("http://freight.example/driver_appws.asmx/Get04Feedback", params, Bean.class, new ResultFilter() {
					
					@Override
					public String handle(String json) {
						dismissDialog();
						LogUtil.d("json : " + json);
						if (TextUtils.isEmpty(json)) {
							ToastUtils.showToast(mActivity, "网络出问题了");
							
						} else {
							Bean parseObject = JSON.parseObject(json, Bean.class);
							if(parseObject.code == 200){
								ToastUtils.showToast(mActivity, "提交成功,感谢您的反馈!");
								finish();
							} else {
								ToastUtils.showToast(mActivity, parseObject.message);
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
						LogUtil.d("error : " + error.toString());
					}
				});
			}
			
		} else {
			ToastUtils.showToast(mActivity, "当前网络不可用");
		}
	}
	private void getFeedBackTyep() {
		ShowDialog("加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		
		NetUtils.request("http://freight.example/driver_appws.asmx/Get00FeedbackType", params, FeedBackTypeBean.class, new ResultFilter() {
			
			@Override
			public String handle(String json) {
				dismissDialog();
				LogUtil.d("json : " + json);
				if (TextUtils.isEmpty(json)) {
					ToastUtils.showToast(mActivity, "网络出问题了,获取意见类型失败");
				} else {
					FeedBackTypeBean feedBackBean = JSON.parseObject(json, FeedBackTypeBean.class);
					if(feedBackBean.code == 200){
						 // The list is stored before the buttons are built, because the check
						 // listener indexes into it by button id.
						 feedTypeList = feedBackBean.data;
						 initRadioGroup(feedTypeList);
							
					} else {
						ToastUtils.showToast(mActivity, feedBackBean.message+"");
					}
				}
				return null;
			}
		}, new ResultListener<FeedBackTypeBean>() {
			
			@Override
			public void onSuccess(List<FeedBackTypeBean> temp) {
				
			}
			
			@Override
			public void onFilterError(String result) {
				dismissDialog();
			}
			
			@Override
			public void onError(VolleyError error) {
				dismissDialog();
				ToastUtils.showToast(mActivity, "网络出问题了,获取意见类型失败");
				LogUtil.d("error : " + error.toString());
			}
		});
	}
	
	/**
	 * Inflates one radio button per type and gives each the id childCount + 1. With an empty
	 * group, n types therefore get ids 1 to n in list order, which the check listener's index
	 * mapping depends on.
	 */
	protected void initRadioGroup(List<FeedBackTypeBean.DataBean> data) {
		for (FeedBackTypeBean.DataBean dataBean : data) {
			RadioButton button = (RadioButton) View.inflate(mActivity, R.layout.item_suggest, null);
			button.setText(dataBean.name);
			button.setId(radioGroup.getChildCount() + 1);
			radioGroup.addView(button);
		}
		
	}
}
