/*
 * Shows a searchable, letter-indexed list of cities and returns the one the user taps. initData
 * fetches an area tree over the network, flattens the entries whose area_type is 2 into the shared
 * list field, sorts it by pinyin and puts hot cities at the top. The adapter is built on that same
 * list in initViews, so it starts empty until the response arrives. Typing filters the list, the
 * side bar jumps to a letter's section, and a tap saves the city and finishes with RESULT_OK.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.City;
import cn.melvirio.mibabadriver.net.ZmBeanRequest;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.weight.side.CharacterParser;
import cn.melvirio.mibabadriver.weight.side.PinyinComparator;
import cn.melvirio.mibabadriver.weight.side.SideBar;
import cn.melvirio.mibabadriver.weight.side.SortAdapter;
import cn.melvirio.mibabadriver.weight.side.SortModel;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表页面
 */
public class LocationCityActivity extends BaseActivity {

	private EditText et_location_city;
	private TextView tv_location_cancel, tv_location_city;
	private TextView mTextDialog;
	private SideBar sidebar_citys;
	private ListView lv_citys;

	private SortAdapter adapter;

	/**
	 * Master list of every row. initData appends to it, and filterData only reads it, except that
	 * an empty filter hands this same list to the adapter after sorting it in place.
	 */
	private List<SortModel> list = new ArrayList<>();

	/**
	 * Fetched in onCreateThisActivity; hideSoftKeyboard does nothing while this or the focused
	 * view is null.
	 */
	protected InputMethodManager zmInputMethodManager;

	/**
	 * 当前键盘是否弹出，如果已经弹出，隐藏键盘
	 */
	public void hideSoftKeyboard() {
		// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
		if (zmInputMethodManager != null && getCurrentFocus() != null) {
			zmInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onCreateThisActivity() {
		zmInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_location_city);
	}

	@Override
	public void initViews() {
		et_location_city = (EditText) findViewById(R.id.et_location_city);
		tv_location_cancel = (TextView) findViewById(R.id.tv_location_cancel);
		tv_location_city = (TextView) findViewById(R.id.tv_location_city);

		// Reads the city saved by the item click below, or the given default on first run.
		String city = (String) SpUtils.getData(mActivity, "location_city", "郑州市");
		tv_location_city.setText("当前城市：" + city);

		// 得到要显示的字母
		mTextDialog = (TextView) findViewById(R.id.tv_dialog);
		sidebar_citys = (SideBar) findViewById(R.id.sidebar_citys);
		sidebar_citys.setTextView(mTextDialog);
		lv_citys = (ListView) findViewById(R.id.lv_citys);

		// The adapter wraps the list field itself, so rows added later by initData appear once
		// updateListView is called.
		adapter = new SortAdapter(mActivity, list);
		lv_citys.setAdapter(adapter);

		initListener();
	}

	private void initListener() {
		// 取消按钮的点击事件
		tv_location_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		et_location_city.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterData(s.toString());
			}
		});

		// 设置右侧SideBar触摸监听
		sidebar_citys.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is looked up. A result of -1
				// means no row has that section, so the list is left where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_citys.setSelection(position);
				}
			}
		});

		// 设置listView触摸监听
		lv_citys.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false after hiding the keyboard leaves the event unconsumed, so the
				// list still scrolls and receives clicks.
				hideSoftKeyboard();// 收起键盘
				return false;
			}
		});

		// 设置listView的点击事件
		adapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, String title) {
				// The choice is saved for the next visit's current-city label and also returned to
				// the caller as the "city" extra.
				SpUtils.putData(mActivity, "location_city", title);
				setResult(RESULT_OK, new Intent().putExtra("city", title));
				finish();
			}
		});
	}

	@Override
	public void initData() {
		// Without a connection no request is sent and the list stays empty; setNetworkConnect is
		// called instead.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			ShowDialog("正在加载，请稍后...");
			ZmNetUtils.request(new ZmBeanRequest<City>(
					"http://map.baidu.com/?from=mapapi&qt=sub_area_list&areacode=1&level=3", City.class,
					new Response.Listener<City>() {
						@Override
						public void onResponse(City bean) {
							dismissDialog();
							Log.i("城市列表", JSON.toJSONString(bean));
							// A null bean leaves the list empty. A non-null one must have
							// content.sub and each province's sub list present, since both are
							// iterated without checks.
							if (bean != null) {
								List<City.ContentBean.SubBeanProvince> province = bean.content.sub;
								for (int i = 0; i < province.size(); i++) {
									City.ContentBean.SubBeanProvince pro = province.get(i);
									// Only entries with area_type 2 become rows, at province level
									// or one level below, so a province of another type still
									// contributes its qualifying children.
									if (pro.area_type == 2) {
										SortModel sortModel = new SortModel();
										sortModel.name = pro.area_name;

										// 汉字转换成拼音
										String pinyin = CharacterParser.getInstance().getSelling(pro.area_name);

										// The index letter is the first character of the
										// upper-cased pinyin, e.g. "zhengzhou" gives "Z", so
										// getSelling must return a non-empty string.
										sortModel.sortLetters = pinyin.toUpperCase().substring(0, 1);
										list.add(sortModel);
									}
									List<City.ContentBean.SubBeanProvince.SubBeanCity> citys = pro.sub;
									for (int j = 0; j < citys.size(); j++) {
										City.ContentBean.SubBeanProvince.SubBeanCity city = citys.get(j);
										if (city.area_type == 2) {
											SortModel sortModel = new SortModel();
											sortModel.name = city.area_name;

											// 汉字转换成拼音
											String pinyin = CharacterParser.getInstance().getSelling(city.area_name);

											sortModel.sortLetters = pinyin.toUpperCase().substring(0, 1);
											list.add(sortModel);
										}
									}
								}

								// Sorting happens before the hot cities are inserted, so they stay
								// in server order at the head instead of being mixed into the
								// letters.
								Collections.sort(list, new PinyinComparator());

								List<String> hotCitys = bean.hot_city;
								// Walking backwards while inserting at index 0 keeps the server
								// order. For hot cities [A, B, C], C goes in first, then B before
								// it, then A, giving A, B, C.
								for (int i = hotCitys.size() - 1; i >= 0; i--) {
									SortModel sortModel = new SortModel();
									sortModel.sortLetters = "★";
									// Each entry must contain "|". Only the text before it is
									// shown, prefixed with the star that is also its section
									// letter.
									sortModel.name = "★" + hotCitys.get(i).substring(0, hotCitys.get(i).indexOf("|"));
									list.add(0, sortModel);
								}

								adapter.updateListView(list);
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

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// A name matches when it contains the typed text anywhere or when its pinyin starts with
		// it. The pinyin check is case-sensitive, so typing "zh" keeps only names whose pinyin
		// begins with exactly "zh".
		List<SortModel> filterDateList = new ArrayList<>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty search reuses the master list rather than a copy, so the sort below
			// reorders the list field as well.
			filterDateList = list;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : list) {
				String name = sortModel.name;
				if (name.indexOf(filterStr) != -1
						|| CharacterParser.getInstance().getSelling(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, new PinyinComparator());
		adapter.updateListView(filterDateList);
	}

}
