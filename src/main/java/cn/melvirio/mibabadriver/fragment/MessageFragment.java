/*
 * Shows a driver's system messages as a paged pull-to-refresh list or, when the "type" argument is
 * "1", a fixed panel with nothing loaded. initViews picks the visible view from that argument, and
 * initData reads the stored driver id and requests the first page. Pull-down resets to page 1,
 * pull-up advances pageIndex while hasMore holds, and both go through getMessageList, which
 * appends each parsed page to datas. The adapter is created on the first successful page and only
 * notified afterwards; tapping a row opens the detail screen with that message's id.
 */
package cn.melvirio.mibabadriver.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.activity.SystemMessageDetailActivity;
import cn.melvirio.mibabadriver.adapter.SystemMessageAdapter;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.bean.MessageBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment {
	
	/**
	 * Static panel shown in place of the list when type is "1".
	 */
	private LinearLayout ll_my_message;
	private String type;
	private String driverId;
		
	private PullToRefreshListView listView;
	/**
	 * 1-based page to request next; refresh sets it to 1, loadMore raises it, and a failed request
	 * lowers it again.
	 */
	private int pageIndex = 1;
	/**
	 * Cleared once a later page comes back with a non-200 code while rows are already loaded;
	 * refresh sets it again.
	 */
	private boolean hasMore = true;
	/**
	 * Holds every loaded page in order; the adapter is built on this list, so pages are added to
	 * it rather than swapped in.
	 */
	private List<MessageBean.DataBean> datas = new ArrayList<MessageBean.DataBean>();
	private SystemMessageAdapter systemMassageAdapter;

	@Override
	public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_message_right, null);
	}

	@Override
	public void initViews(View view) {
		
		ll_my_message = (LinearLayout) view.findViewById(R.id.ll_my_message);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// Nulled so the first successful load for this view creates a fresh adapter and attaches
		// it to the new list view.
		systemMassageAdapter = null;
		// BOTH enables pull-down and pull-up, which the listener maps to refresh and loadMore.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new ListViewOnRefreshListener());
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
		
		Bundle bundle = getArguments();
		// The caller must supply arguments, since the bundle is read without a null check.
		type = bundle.getString("type");
		if("1".equals(type)){
			listView.setVisibility(View.GONE);
			ll_my_message.setVisibility(View.VISIBLE);
		}else{
			ll_my_message.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void initData() {
		// Falls back to "0" when no id is stored; the same value is sent as driver_id and,
		// encoded, as token.
		driverId = (String) SpUtils.getData(context, "userid", "0");
		// With type "1" only the static panel is visible, so no request is made.
		if(!"1".equals(type)){
			getData();
		}
	}
	
	private final class ListViewOnRefreshListener implements PullToRefreshBase.OnRefreshListener2{
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			if(AppUtils.isConn(context)){
				refresh();
			}else{
				ToastUtils.showToast(context, "当前网络不可用");
				AtyUtils.stopRefresh(listView);
				listView.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			if(AppUtils.isConn(context)){
				loadMore();
			}else{
				ToastUtils.showToast(context, "当前网络不可用");
				AtyUtils.stopRefresh(listView);
				listView.setVisibility(View.GONE);
			}
		}
		
	}	
	
	private final class ListViewOnItemClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(context,SystemMessageDetailActivity.class);
			// Subtracts one so that list position 1 reads datas index 0.
			intent.putExtra("messageId", datas.get(position-1).id);
			startActivity(intent);
		}
		
	}
	
	private void refresh(){
		// Clearing before the request makes page 1 replace all rows instead of adding to them.
		datas.clear();
		pageIndex = 1;
		hasMore = true;
		getMessageList();
	}
	
	private void loadMore(){
		if(hasMore){
			pageIndex++;
			getMessageList();
		}else{
			ToastUtils.showToast(context, "没有更多了");
			// No request runs here, so the pull-up animation must be ended directly.
			listView.onRefreshComplete();
		}
	}
	
	private void getData(){
		if(!AppUtils.isConn(context)){
			AppUtils.setNetworkMethod(context);
		} else{
			datas.clear();
			getMessageList();
		}
	}

	private void getMessageList() {
		ShowDialog("加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		// page_index follows pageIndex and page_size is fixed at 10, so page 3 asks for rows 21 to
		// 30.
		params.put("page_index", pageIndex+"");
		params.put("page_size", "10");
		NetUtils.request("http://api.freight.example/driver_appws.asmx/Get00MessageList", params, Bean.class, new ResultFilter() {
			@Override
			public String handle(String json) {
				// Each parsed response ends the refresh animation and the dialog first, whatever
				// its outcome.
				listView.onRefreshComplete();
				dismissDialog();
				LogUtil.d("json : " + json);
				if (TextUtils.isEmpty(json)) {
					ToastUtils.showToast(context, "网络出问题了");
				} else {
					MessageBean messageBean = JSON.parseObject(json, MessageBean.class);
					// A 200 appends the page; a non-200 with nothing loaded hides the list and
					// shows the server's message; a non-200 with rows already loaded is read as
					// the end of the list.
					if(messageBean.code==200){
						listView.setVisibility(View.VISIBLE);
						List<MessageBean.DataBean> data = messageBean.data;
						datas.addAll(data);
						initSystemMessageListView();
					}else if(datas.size()== 0){
						listView.setVisibility(View.GONE);
						ToastUtils.showToast(context, messageBean.message);
					}else{
						hasMore = false;
						ToastUtils.showToast(context, "没有更多了");
					}
				}
				return null;
			}
		}, new ResultListener<Bean>() {
			@Override
			public void onFilterError(String result) {
				listView.onRefreshComplete();
				dismissDialog();
			}
			
			@Override
			public void onSuccess(List<Bean> temp) {}
			
			@Override
			public void onError(VolleyError error) {
				dismissDialog();
				ToastUtils.showToast(context, "网络出问题了");
				LogUtil.d("error : " + error.toString());
				listView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// Undoes loadMore's increment so the next pull-up retries the same page: a failed
				// page 3 leaves pageIndex at 2, and the next pull-up asks for 3 again. Page 1 is
				// never lowered.
				if (pageIndex > 1) {
					pageIndex--;
				}
			}
		});
	}
	
	private void initSystemMessageListView(){
		// The adapter is created once on the shared datas list, so later pages only need a change
		// notification.
		if (systemMassageAdapter == null) {
			systemMassageAdapter = new SystemMessageAdapter(context, datas);
			listView.setAdapter(systemMassageAdapter);
		} else {
			systemMassageAdapter.notifyDataSetChanged();
		}
	}
	
}
