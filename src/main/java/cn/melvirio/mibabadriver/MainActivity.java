/*
 * Main screen with three bottom tabs, each backed by a fragment in one container. initViews sets
 * up the radio group so that every check recolors all tab labels and calls showTab with the
 * checked tab's index. initData starts the message service and starts location when the saved work
 * state is on (the default is true). It then checks the first tab, which fires the listener and
 * shows the first fragment. swith2QiangOrder switches tabs through the same path.
 */
package cn.melvirio.mibabadriver;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.hxchat.NewMessageService;
import cn.melvirio.mibabadriver.utils.FragmentFactory;
import cn.melvirio.mibabadriver.utils.SpUtils;

/**
 * 主界面：底部三个标签 订单 / 抢单 / 我的。
 * 标签页用 fragment 自己的 startActivityForResult，结果由 FragmentActivity.onActivityResult 交回给发起的那个 fragment。
 */
public class MainActivity extends BaseActivity {

	/**
	 * Tab button ids in tab order. A tab's index here is also the index passed to FragmentFactory
	 * and the suffix of its fragment tag "tab"+index.
	 */
	private static final int[] TAB_IDS = { R.id.rb_main_order, R.id.rb_main_qiang, R.id.rb_main_mine };

	private RadioGroup rg_main_tabs;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initViews() {
		rg_main_tabs = (RadioGroup) findViewById(R.id.rg_main_tabs);
		rg_main_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The loop visits every tab, not only the checked one, so the previously selected
				// tab turns back to grey.
				for (int i = 0; i < TAB_IDS.length; i++) {
					RadioButton tab = (RadioButton) findViewById(TAB_IDS[i]);
					tab.setTextColor(ContextCompat.getColor(mActivity, TAB_IDS[i] == checkedId ? R.color.themeColor : R.color.darkGrays));
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		startService(new Intent(this, NewMessageService.class));
		// 上班中就开始定位；之后由首页/抢单页的上下班按钮开关
		if ((Boolean) SpUtils.getData(this, "shangban_state", true)) {
			((MyApplication) getApplication()).locationService.start();
		}
		// Checking a tab is what shows it, so this has to run after initViews has set the
		// listener.
		rg_main_tabs.check(R.id.rb_main_order);
	}

	/**
	 * 切换到抢单
	 */
	public void swith2QiangOrder() {
		rg_main_tabs.check(R.id.rb_main_qiang);
	}

	// 标签页只加一次；切走时 detach，切回时 attach 重建界面，各页在 initData 里重新读取
	// 上下班状态和数据（否则在一页切换上下班后，另一页还显示旧的状态）
	private void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// 界面重建时用系统恢复的那个
			Fragment fragment = fm.findFragmentByTag("tab" + i);
			// Only the selected tab is created when it is missing, so each tab is built the first
			// time it is shown. Example: on first start, index 0 adds "tab0"; switching to 1 then
			// adds "tab1" and detaches "tab0".
			if (fragment == null && i == index) {
				fragment = FragmentFactory.getFragment(i);
				ft.add(R.id.fl_main_content, fragment, "tab" + i);
			} else if (fragment != null) {
				if (i == index) {
					ft.attach(fragment);
				} else {
					ft.detach(fragment);
				}
			}
		}
		// commitNow applies the transaction at once, so the next switch finds the fragment it just
		// added by tag.
		ft.commitNow();
	}
}
