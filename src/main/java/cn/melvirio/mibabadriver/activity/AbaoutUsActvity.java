/*
 * Shows the driver "about us" screen: once the views are bound, initData fetches app info for the
 * current driver and fills the logo, title, official-account and email views. The request goes
 * through NetUtils.request with a ResultFilter and a ResultListener. The parsing and all view
 * updates happen inside the filter's handle, which runs before the listener. Nothing is requested
 * when AppUtils.isConn reports no network; a toast is shown instead.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.AboutUsBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于我们
 */
public class AbaoutUsActvity extends BaseActivity{

	private TextView tv_title;
	private TextView tv_hao;
	private TextView tv_emal;
	private ImageView imageView1;
	
	private String driverId;
	private String aboutUs;
	private String weiXinH;
	private String email;
	private String title;
	private String logo;
	private String description;
	private String kfPhone;
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_aboutus);
	}
	
	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "关于我们", "", false, null);
		
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_hao = (TextView) findViewById(R.id.tv_hao);
		tv_emal = (TextView) findViewById(R.id.tv_emal);
	}

	@Override
	public void initData() {
		getUsMessage();
	}
	
	private void getUsMessage() {
		// Checks connectivity first, so no request is queued while offline.
		if (!AppUtils.isConn(mActivity)) {
			ToastUtils.showToast(mActivity, "当前网络不可用,请检查网络设置");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// The token is the AES-encoded driver id from MyApplication.mID, and the same id is
			// also sent in plain form as driver_id.
			params.put("token", AESUtils.encode(MyApplication.mID));
			params.put("driver_id", MyApplication.mID);
			NetUtils.request("http://api.driver.example/driver_appws.asmx/Get00AppInfo", params, AboutUsBean.class, new ResultFilter() {

				@Override
				public String handle(String json) {
					// An empty response leaves the views as they are, with no toast and no error.
					if (!TextUtils.isEmpty(json)) {
						System.out.println(json);
						AboutUsBean aboutUsBean = JSON.parseObject(json, AboutUsBean.class);
						// Only a code of 200 fills the screen; any other code is ignored silently,
						// and only the first element of data is read.
						if(aboutUsBean.code ==200){
							AboutUsBean.DataBean dataBean = aboutUsBean.data.get(0);
							aboutUs = dataBean.driver_aboutUs;
							weiXinH = dataBean.driver_weixin_gzh;
							email = dataBean.driver_email;
							title = dataBean.driver_title;
							logo = dataBean.driver_logo;
							description = dataBean.driver_description;
							kfPhone = dataBean.driver_kfPhone;
							
							// The logo is loaded only when a URL is present, so an empty logo
							// keeps whatever image the layout declares.
							if(!TextUtils.isEmpty(logo)){
								ImageLoader.getInstance().displayImage(logo, imageView1);
							}
							tv_title.setText(title);
							tv_hao.setText(weiXinH);
							tv_emal.setText(email);
							
						}
					}
					// All display work is done above, which is why onSuccess below is empty.
					return null;
				}
			}, new ResultListener<AboutUsBean>() {
				@Override
				public void onSuccess(List<AboutUsBean> temp) {}
				@Override
				public void onFilterError(String result) {
					// Only the dialog is dismissed on a filter error, and the user gets no
					// message.
					dismissDialog();
				}
				@Override
				public void onError(VolleyError error) {
					LogUtil.d("error : " + error.toString());
				}
			});
		}
	}
}
