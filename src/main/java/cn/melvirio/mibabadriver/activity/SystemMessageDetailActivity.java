/*
 * Shows the detail of one system message whose id arrives in the "messageId" intent extra.
 * initData reads that id and the stored driver id, then calls getData if the device is online.
 * getData shows a loading dialog and requests the message. Its filter parses the reply and fills
 * the title, subtitle, content and time views and the cover image.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.bean.MessageBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;
import cn.melvirio.mibabadriver.weight.ImageView3_2;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageDetailActivity extends BaseActivity {

	private String messageId;
	private String driverId;
	private ImageView3_2 imageView3_2;
	private TextView tv_title;
	private TextView tv_sub_title;
	private TextView tv_content;
	private TextView tv_time;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_system_message_detail);
	}

	@Override
	public void initViews() {
		AppUtils.initTitleBar(mActivity, true, "活动", null, false, null);
		WebView webview = (WebView) findViewById(R.id.webview);
		imageView3_2 = (ImageView3_2) findViewById(R.id.iv_message_cover);
		tv_title = (TextView) findViewById(R.id.tv_message_title);
		tv_sub_title = (TextView) findViewById(R.id.tv_message_sub_title);
		tv_content = (TextView) findViewById(R.id.tv_message_content);
		tv_time = (TextView) findViewById(R.id.tv_message_time);
	}

	@Override
	public void initData() {
		messageId = getIntent().getStringExtra("messageId");
		// Falls back to "0" when no driver id is stored. The same id is AES-encoded as the token
		// in getData.
		driverId = (String) SpUtils.getData(mActivity, "userid", "0");
		if (AppUtils.isConn(mActivity)) {
			getData();
		} else {
			ToastUtils.showToast(mActivity, "当前网络不可用");
		}
	}

	private void getData() {
		// The dialog is dismissed when the filter starts and in both error callbacks.
		ShowDialog("加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		params.put("message_id", messageId);
		NetUtils.request("http://driver.example/driver_appws.asmx/Get00MessageInfo", params, Bean.class,
				new ResultFilter() {
			@Override
			public String handle(String json) {
				dismissDialog();
				LogUtil.d("json : " + json);
				if (TextUtils.isEmpty(json)) {
					ToastUtils.showToast(mActivity, "网络出问题了");
				} else {
					// The filter parses the raw JSON into MessageBean itself instead of using the
					// Bean type given to the request.
					MessageBean messageBean = JSON.parseObject(json, MessageBean.class);
					if (messageBean.code == 200) {
						// Only the first element of data is shown.
						MessageBean.DataBean dataBean = messageBean.data.get(0);
						tv_title.setText(dataBean.title);
						tv_sub_title.setText(dataBean.sub_title);
						tv_content.setText(dataBean.content);
						tv_time.setText(dataBean.add_time);
						// The cover is loaded from the covers_path address through the shared
						// ImageLoader instance.
						ImageLoader.getInstance().displayImage(dataBean.covers_path, imageView3_2);
					} else {
						// On a non-200 code only the server message is shown, and the views keep
						// their layout defaults.
						ToastUtils.showToast(mActivity, messageBean.message + "");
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
				LogUtil.d("error : " + error.toString());
				// Logs the transport error and shows a generic toast; the views stay empty.
				ToastUtils.showToast(mActivity, "网络出问题了");
			}
		});
	}
}
