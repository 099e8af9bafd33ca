/*
 * Collects a typed reason either for rejecting an order or for asking for dispatch, with the mode
 * taken from the type Intent extra in initViews.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.utils.AtyUtils;

/**
 * 拒单和调度
 * 
 */
public class DiaoDuActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_diaodu;
	private EditText et_diaodu;
	/**
	 * Read from the type extra with a default of 0; only 1 and 2 set a title, and any other value
	 * leaves the title bar unset here.
	 */
	private int type;// 1 拒单 2 调度
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_diao_du);
	}

	@Override
	public void initViews() {
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 1:
			AtyUtils.initTitleBar(mActivity, true, "拒单理由", "", false, null);
			break;
		case 2:
			AtyUtils.initTitleBar(mActivity, true, "申请调度", "", false, null);
			break;
		}
		et_diaodu = (EditText) findViewById(R.id.et_diaodu);
		tv_diaodu = (TextView) findViewById(R.id.tv_diaodu);
		tv_diaodu.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_diaodu:
			// An empty reason shows a toast and stops the click handling there.
			if (AtyUtils.isTextEmpty(et_diaodu)) {
				AtyUtils.showShort(mActivity, "请说明你的原因！", false);
				return;
			}
			break;

		}
	}
}
