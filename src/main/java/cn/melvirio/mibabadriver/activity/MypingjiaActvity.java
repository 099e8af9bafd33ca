/*
 * Shows the driver's ratings as two FragmentPingjia pages in a LazyViewPager, chosen either by a
 * two-button RadioGroup or by swiping. The active button has a theme-coloured underline image
 * below it. The radio group and the pager keep each other in step: checking a button moves the
 * pager, and selecting a page checks the matching button. Page 0 passes type "1" and page 1 passes
 * type "2" as the fragment's "type" argument. An int "index" intent extra can open the second page
 * at start.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.fragment.FragmentPingjia;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.weight.LazyViewPager;

import java.util.List;

public class MypingjiaActvity extends BaseActivity {
	private RadioGroup rg;
	private RadioButton rb_left;
	private RadioButton rb_right;
	private ImageView iv_left_line;
	private ImageView iv_right_line;
	private LazyViewPager viewPager;
	private List<Fragment> list;
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_pinhjia);
	}

	@Override
	public void initViews() {
		AppUtils.initTitleBar(mActivity, true, "我的评价", null,true,null);
		
		rg = (RadioGroup)findViewById(R.id.rg_winning_record);
		rb_left = (RadioButton)findViewById(R.id.tv_winning_record_state_left);
		rb_right = (RadioButton)findViewById(R.id.tv_winning_record_state_right);
		iv_left_line = (ImageView)findViewById(R.id.iv_winning_record_left_line);
		iv_right_line = (ImageView)findViewById(R.id.iv_winning_record_right_line);
		viewPager = (LazyViewPager) findViewById(R.id.vp_join_record);
		
		// The listener is attached before check so that this first check runs it and paints the
		// left underline.
		rg.setOnCheckedChangeListener(new OnRbCheckedChangeListener());		
		rg.check(R.id.tv_winning_record_state_left);
		
	}
	private final class OnRbCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each branch colours exactly one underline with themeColor and makes the other
			// transparent.
			switch(checkedId){
			case R.id.tv_winning_record_state_left:
				iv_left_line.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.themeColor));
				iv_right_line.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent));
				// This fires onPageSelected, which checks the same button again; RadioGroup.check
				// returns early for an id that is already checked, so the two listeners do not
				// call each other in a loop.
				viewPager.setCurrentItem(0);
			break;
			case R.id.tv_winning_record_state_right:
				iv_left_line.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent));
				iv_right_line.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.themeColor));
				viewPager.setCurrentItem(1);
			break;
			default:
			break;	
			}
		}
	}
	
	@Override
	public void initData() {
		
		// getCount and the switches in getItem and onPageSelected all assume exactly two pages, so
		// changing the page count means changing all three.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()){
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				FragmentPingjia fragment = new FragmentPingjia();
				Bundle bundle = new Bundle();
				switch (position) {
				case 0:
					bundle.putString("type", "1");
					fragment.setArguments(bundle);
					break;				
				case 1:
					bundle.putString("type", "2");
					fragment.setArguments(bundle);
					break;
				// getCount is 2, so only positions 0 and 1 reach this switch; any other position
				// would get a fragment with no arguments.
				default:
					break;
				}
				return fragment;
			}	
		});
		viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {				
			}
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rg.check(R.id.tv_winning_record_state_left);
					break;
				case 1:
					rg.check(R.id.tv_winning_record_state_right);
					break;
				default:
					break;
				}
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			
		});
		// Page 0 is already current, so only a non-zero index moves the pager. An index of 1 opens
		// the second page, and onPageSelected then checks the right button.
		int index_page = getIntent().getIntExtra("index", 0);
		if (index_page != 0) {
			viewPager.setCurrentItem(index_page);
		}
	
	}

}
