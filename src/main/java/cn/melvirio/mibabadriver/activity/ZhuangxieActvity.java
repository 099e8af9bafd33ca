/*
 * Shows a layout holding a WebView, keeping that view and the launching intent's "typ" string
 * extra in fields; initData does no work.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.webkit.WebView;

import cn.melvirio.mibabadriver.R;

public class ZhuangxieActvity extends BaseActivity {

	private WebView wb;
	private String typ;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_zhuang);
	}

	@Override
	public void initViews() {
		wb = (WebView) findViewById(R.id.wb);
		// getStringExtra returns null when the intent carries no "typ" extra.
		typ = getIntent().getStringExtra("typ");

	}

	@Override
	public void initData() {
		
	}
}
