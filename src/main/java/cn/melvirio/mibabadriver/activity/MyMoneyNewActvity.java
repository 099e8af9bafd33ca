/*
 * Lists the driver's account records for a date range, split into two kinds chosen by two check
 * boxes, twenty rows per page in a pull-to-refresh list. Both date fields start at today. Pulling
 * down, switching the kind, or opening a date picker resets to page 1 and clears accountbeans.
 * Pulling up asks for the next page. getnews sends the dates, page and o_type, and appends each
 * 200 reply's rows to accountbeans. initList then binds or refreshes the adapter, which reads
 * straight from that list. Tapping a row opens the detail screen with the record's id.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.Accountbean;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.pop.SelectTimePop;
import cn.melvirio.mibabadriver.pop.SelectTimePop2;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.MyProtocol;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的明细界面
 */
public class MyMoneyNewActvity extends BaseActivity implements View.OnClickListener {
	private TextView tv_start;
	private TextView tv_end;
	private CheckBox cb_one;
	private CheckBox cb_two;
	private PullToRefreshListView ll_list;
	/**
	 * The rows on screen, accumulated across pages; every reset path clears it before a page-1
	 * request because getnews only appends.
	 */
	private List<Accountbean> accountbeans = new ArrayList<Accountbean>();
	private List<Accountbean> accountbeans2 = new ArrayList<Accountbean>();
	/**
	 * The next page to request, counted from 1; pull-up adds one before calling getnews.
	 */
	private int pageIndex = 1;
	private boolean isMore;
	private String endtime;
	private String startime;
	private Myadpter myadpter;
	private int selectedColor;
	private int normalColor;
	/**
	 * Record kind sent as o_type; the two check boxes switch it between "收款" and "提现".
	 */
	private String o_type="收款";

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_mymoneynew);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "明细记录", "", false, null);
		selectedColor = getResources().getColor(R.color.themeColor);
		normalColor = getResources().getColor(R.color.darkGrays);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		cb_one = (CheckBox) findViewById(R.id.cb_one);
		cb_two = (CheckBox) findViewById(R.id.cb_two);
		ll_list = (PullToRefreshListView) findViewById(R.id.ll_list);
		// The boxes get their listeners only in initData, so this sets the starting kind without a
		// request; the first load is the getnews call at the end of this method.
		cb_one.setChecked(true);
		cb_one.setTextColor(selectedColor);
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		ll_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(mActivity, MyMoneyNewNextActvity.class);
				// The list's positions include its refresh header, so position 1 maps to
				// accountbeans index 0; hence the minus one.
				intent.putExtra("id", accountbeans.get(position-1).id);
				startActivity(intent);
			}
		});
		ll_list.setMode(PullToRefreshBase.Mode.BOTH);
		ll_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("刷新");
				startime = AtyUtils.getText(tv_start);
				endtime = AtyUtils.getText(tv_end);
				// A refresh starts from page 1 with an empty list, so the first reply replaces
				// what was shown instead of adding to it.
				pageIndex = 1;
				isMore = true;
				accountbeans.clear();
				getnews(startime, endtime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("加载更多");
				startime = AtyUtils.getText(tv_start);
				endtime = AtyUtils.getText(tv_end);
				pageIndex = pageIndex + 1;
				getnews(startime, endtime);
			}
		});

		// Fills both date fields with today before they are read, so the first request covers
		// today only.
		gettime();
		startime = AtyUtils.getText(tv_start);
		endtime = AtyUtils.getText(tv_end);
		getnews(startime, endtime);
	}

	private void gettime() {
		Calendar cale = Calendar.getInstance();
		// The same pattern produces the text in the date fields, and getnews sends that text as
		// start_date and end_date.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
		String date = sf.format(cale.getTime());
		tv_start.setText(date);
		tv_end.setText(date);
		System.out.println(date);

	}

	@Override
	public void initData() {
		cb_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked box acts; unchecking the other box fires its listener
				// with false, which does nothing, so the two boxes behave as one choice.
				if (isChecked) {
					ShowDialog("加载中...");
					cb_one.setTextColor(selectedColor);
					cb_two.setTextColor(normalColor);
					cb_two.setChecked(false);
					o_type="收款";
					// Dropping the adapter makes initList create and set a new one once the reply
					// arrives.
					myadpter = null;
					accountbeans.clear();
					pageIndex = 1;
					startime = AtyUtils.getText(tv_start);
					endtime = AtyUtils.getText(tv_end);
					getnews(startime, endtime);
				}
			}
		});
		cb_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ShowDialog("加载中...");
					cb_two.setTextColor(selectedColor);
					cb_one.setTextColor(normalColor);
					cb_one.setChecked(false);
					o_type="提现";
					myadpter = null;
					accountbeans.clear();
					pageIndex = 1;
					startime = AtyUtils.getText(tv_start);
					endtime = AtyUtils.getText(tv_end);
					getnews(startime, endtime);
				}
			}
		});
	}

	SelectTimePop timePop;
	SelectTimePop2 timePop2;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.tv_start:
				if (timePop == null) {
					timePop = new SelectTimePop(this);
				}
				// Empties the list and redraws it before the picker opens, so old rows from the
				// previous range don't stay on screen.
				accountbeans.clear();
				pageIndex = 1;
				initList();
				endtime = AtyUtils.getText(tv_end);
				// Hands the picker the field to fill and the other end's current date.
				timePop.show(this, tv_start,tv_start, endtime);
				break;
			case R.id.tv_end:
				if (timePop2 == null) {
					timePop2 = new SelectTimePop2(this);
				}
				accountbeans.clear();
				pageIndex = 1;
				initList();
				startime = AtyUtils.getText(tv_start);
				timePop2.show(this, tv_end,tv_end , startime);
				break;

			default:
				break;
		}
	}

	/**
	 * Fetches one page for the given range using the current pageIndex and o_type. When there is
	 * no network it calls ZmNetUtils.setNetworkConnect instead of making a request.
	 */
	public void getnews(String startime, String endtime) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(MyApplication.mID));
			params.put("driver_id", MyApplication.mID);
			params.put("page_index", pageIndex + "");
			params.put("start_date", startime);
			params.put("end_date", endtime);
			params.put("page_size", "20");
			params.put("o_type", o_type);
			MyHttpUtils.request("http://api.example/driver_appws.asmx/Get04AccountFList", params, new Response.Listener<String>() {

				@Override
				public void onResponse(String arg0) {
					// Both the reply and the error handler close the loading dialog and end the
					// pull animation, so neither stays on screen.
					dismissDialog();
					ll_list.onRefreshComplete();
					if (TextUtils.isEmpty(arg0)) {
						MyUtils.showToast(mActivity, "网络不给力");
					}
					System.out.println(arg0);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(arg0);
						if (jsonObject.getInt("code") == 200) {
							JSONArray dataJson = jsonObject.getJSONArray("data");
							accountbeans2 = MyProtocol.instance().getmimgBeans(dataJson);
							if (accountbeans == null) {
								accountbeans = MyProtocol.instance().getmimgBeans(dataJson);
							} else {
								// Appends the page to what is already shown; for example, after
								// two pull-ups with full pages the list holds 60 rows.
								accountbeans.addAll(MyProtocol.instance().getmimgBeans(dataJson));
							}
							System.out.println(accountbeans.size());
							initList();
						} else {
							// Any code other than 200 is treated as "nothing more". The toast
							// tells apart an empty result (no rows at all) from a later page that
							// ran out.
							initList();
							if (accountbeans.size() == 0) {
								AtyUtils.showShort(mActivity, "暂无明细！", false);
							} else {
								AtyUtils.showShort(mActivity, "已加载全部明细！", false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					dismissDialog();
					ll_list.onRefreshComplete();
					MyUtils.showToast(mActivity, "获取列表失败。");
				}
			});
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Creates and sets the adapter on first use or after a kind switch nulled it; otherwise it
	 * just tells the existing adapter the list changed.
	 */
	protected void initList() {
		ll_list.onRefreshComplete();
		if (myadpter == null) {
			myadpter = new Myadpter();
			ll_list.setAdapter(myadpter);
		} else {
			myadpter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads accountbeans directly, so any change to that list shows up on the next notify. getItem
	 * and getItemId return placeholders, which is why the click handler looks rows up in the list
	 * itself.
	 */
	class Myadpter extends BaseAdapter {

		@Override
		public int getCount() {
			return accountbeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered, and keeps its two text views
			// in a holder tag so they are not looked up again.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Accountbean minxibean = accountbeans.get(position);
			// Each row shows the record's time above its description.
			holder.tv_left_top.setText(minxibean.o_time);
			holder.tv_left_botm.setText(minxibean.o_description);
			return convertView;
		}

		class ViewHolder {

			private TextView tv_left_top;
			private TextView tv_left_botm;

			public ViewHolder(View conView) {
				tv_left_top = (TextView) conView.findViewById(R.id.tv_left_top);
				tv_left_botm = (TextView) conView.findViewById(R.id.tv_left_botm);

			}
		}

	}

}
