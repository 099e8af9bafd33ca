/*
 * Shows orders as seven swipeable tabs, one OrderListFragment per status title. The fragments are
 * built in initData and bound to the ViewPager through ZmPagerAdapter. The "page" intent extra, 0
 * by default, chooses the tab shown first.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.adapter.ZmPagerAdapter;
import cn.melvirio.mibabadriver.fragment.OrderListFragment;
import cn.melvirio.mibabadriver.utils.AtyUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity {

	private TabLayout tl_orderlist;
	private ViewPager vp_orderlist;
	private ZmPagerAdapter adapter;
	private List<Fragment> listFragment;
	private List<String> listTitle;
	private int selectedColor;
	private int normalColor;
	private int page;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_orderlist);
	}

	@Override
	public void initViews() {
		// page is an index into listTitle, so 0 opens the first tab and 6 the last.
		page = getIntent().getIntExtra("page", 0);
		AtyUtils.initTitleBar(mActivity, true, "订单管理", "", false,null);
		tl_orderlist = (TabLayout) findViewById(R.id.tl_orderlist);
		vp_orderlist = (ViewPager) findViewById(R.id.vp_orderlist);
		listFragment = new ArrayList<Fragment>();
		listTitle = new ArrayList<String>();
		selectedColor = getResources().getColor(R.color.themeColor);
		normalColor = getResources().getColor(R.color.darkGrays);
	}

	@Override
	public void initData() {
		listTitle.add("全部");
		listTitle.add("未处理");
		listTitle.add("已接单");
		listTitle.add("已接货");
		listTitle.add("已送达");
		listTitle.add("已签收");
		listTitle.add("已完成");
		for (int i = 0; i < listTitle.size(); i++) {
			// Each fragment receives its tab index, 0 through 6, so reordering the titles changes
			// the index each fragment gets.
			OrderListFragment fragment = new OrderListFragment(i);
			listFragment.add(fragment);
		}
		adapter = new ZmPagerAdapter(getSupportFragmentManager(), listFragment, listTitle);
		vp_orderlist.setAdapter(adapter);
		tl_orderlist.setTabGravity(TabLayout.GRAVITY_FILL);
		// Scrollable mode lets the seven tabs extend past the screen width.
		tl_orderlist.setTabMode(TabLayout.MODE_SCROLLABLE);
		tl_orderlist.setTabTextColors(normalColor, selectedColor);
		tl_orderlist.setSelectedTabIndicatorColor(selectedColor);
		tl_orderlist.setSelectedTabIndicatorHeight(4);
		// Links tab taps and page swipes to the ViewPager, which already has its adapter. The
		// first page is chosen only after the link is made.
		tl_orderlist.setupWithViewPager(vp_orderlist);
		vp_orderlist.setCurrentItem(page);
	}
}
