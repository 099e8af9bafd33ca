/*
 * Loads the list of extra-fee items for the current driver and shows each item's name in a
 * ListView. getlist posts the driver id and encoded token, and on code 200 replaces helepbeans
 * with the parsed data array. The adapter reads that field directly, so the same adapter picks up
 * the new list. Tapping a row opens MesageNew1 with the tapped bean as the helepbeans extra.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.Helepbean1;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FujiaFeiActvity extends BaseActivity {
	private ListView llListView;
	private 	MyAdapter adapter;
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_fujia);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "附加费用", "完成", false, null);
		llListView = (ListView) findViewById(R.id.llListView);
		llListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(mActivity, MesageNew1.class);
				// Uses the row position to index helepbeans directly instead of going through the
				// adapter's getItem.
				intent.putExtra("helepbeans", helepbeans.get(arg2));
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		getlist();
	}
    /**
     * Starts empty, so the adapter reports no rows until a response arrives. Each successful load
     * replaces the list rather than changing it in place.
     */
    private List<Helepbean1>  helepbeans = new ArrayList<>();
	public void getlist() {
		if (AppUtils.isConn(mActivity)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("driver_id", MyApplication.mID);
			params.put("token", AESUtils.encode(MyApplication.mID));
			MyHttpUtils.request(
					"http://api.example/driver_appws.asmx/Get04FJFWList",
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissDialog();
							System.out.println(response);
							try {
								JSONObject object = JSON.parseObject(response);
								if (object.getString("code").equals("200")) {
									JSONArray array = object.getJSONArray("data");
								    helepbeans = JSON.parseArray(array.toJSONString(), Helepbean1.class);
									    System.out.println(helepbeans.size());
									    // The first successful load creates and attaches the
									    // adapter. Later loads only notify it, because it reads
									    // the replaced field directly.
									    if (adapter!=null) {
											adapter.notifyDataSetChanged();
										}else {
											adapter = new MyAdapter();
											llListView.setAdapter(adapter);
										}
								} else {
									MyUtils.showToast(mActivity,
											object.getString("message"));
								}
							} catch (Exception e) {
								// Any parse or lookup failure, such as a missing data array, ends
								// up here and is reported as a network problem.
								e.printStackTrace();
								MyUtils.showToast(mActivity, "请检查网络");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissDialog();
							MyUtils.showToast(mActivity, "请检查网络");
						}
					});
		} else {
			AppUtils.setNetworkMethod(mActivity);
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return helepbeans.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return null and 0 for every row; the click listener does not
			// use them.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Row recycling: a new row inflates item_ok and stores its holder as the view tag, and
			// a recycled row reuses that holder.
			ViewHolder holder = null;
			if (arg1 == null) {
				arg1 = View.inflate(mActivity, R.layout.item_ok, null);
				holder = new ViewHolder(arg1);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			holder.allnew.setText(helepbeans.get(arg0).name);
			return arg1;
		}

		class ViewHolder {
			private TextView allnew;

			public ViewHolder(View conView) {
				allnew = (TextView) conView.findViewById(R.id.allnew);
			}

		}

	}
}
