package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.webkit.WebView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.utils.AtyUtils;

public class MianZe_Activity extends BaseActivity {

	String type;
	private WebView wb;
	String netstring;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_mianze);
	}

	@Override
	public void initViews() {
		type = getIntent().getStringExtra("type");
		AtyUtils.initTitleBar(mActivity, true, "用户协议", "", false, null);
		wb = (WebView) findViewById(R.id.wb);
		wb.loadDataWithBaseURL(null, MyApplication.driver_zcxy, "text/html", "UTF-8", null);
	}

	@Override
	public void initData() {

	}

	private void getphone() {

	}
}
