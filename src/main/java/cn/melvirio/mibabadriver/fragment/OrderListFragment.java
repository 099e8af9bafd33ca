/*
 * Lists a driver's orders for one status in a paged pull-to-refresh list and carries out the
 * actions the adapter reports for each row. The status comes from the "page" argument, and 0 sends
 * an empty status so all orders are fetched. initData fetches the page held in pageIndex and
 * appends it to orderList; onRefresh resets to page 1, and onLoadMore moves to the next page while
 * isMore holds. Row actions either open another screen, whose OK result triggers onRefresh, or
 * call acceptOrder, which on success reloads the list and, after accepting or delivering, sends
 * the driver's new work state through updateWorkState.
 */
package cn.melvirio.mibabadriver.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.activity.OrderDetailsActivity;
import cn.melvirio.mibabadriver.activity.PrintOrderActivity;
import cn.melvirio.mibabadriver.activity.RefuseOrderActivity;
import cn.melvirio.mibabadriver.adapter.OrderListAdapter;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.bean.Order;
import cn.melvirio.mibabadriver.inter.RefreshInterface;
import cn.melvirio.mibabadriver.net.ZmBeanRequest;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment extends BaseFragment implements RefreshInterface{
	
	private PullToRefreshListView lv_orderlist;
	private int pageIndex = 1;
	/**
	 * Cleared when a later page returns a non-200 code while orders are already loaded; onRefresh
	 * sets it again.
	 */
	private boolean isMore = true;
	/**
	 * After each change this same list is handed back to the adapter through setList.
	 */
	private List<Order.DataBean> orderList = new ArrayList<Order.DataBean>();
	private OrderListAdapter adapter;
	private TextView tv_no_order;
	private String driverId;
	//订单类型（0 表示全部订单）
	private int page;
	
	
	
	/**
	 * The framework recreates the fragment through this constructor; page is then restored from
	 * the arguments in initViews.
	 */
	public OrderListFragment() {
		super();
	}

	/**
	 * Puts page into the arguments as well as the field so the value survives recreation through
	 * the no-argument constructor.
	 */
	public OrderListFragment(int page){
		super();
		this.page = page;
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		setArguments(bundle);
	}
	
	@Override
	public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_orderlist, null);
	}
	
	@Override
	public void initViews(View view) {
		// Read from the arguments because the field is 0 after recreation through the no-argument
		// constructor.
		page = getArguments().getInt("page");
		tv_no_order = (TextView) view.findViewById(R.id.tv_no_order);
		tv_no_order.setText("没有订单");
		Drawable drawable = context.getResources().getDrawable(R.drawable.no_order);
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		// drawable's minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_no_order.setCompoundDrawables(null, drawable, null, null);
		lv_orderlist = (PullToRefreshListView) view.findViewById(R.id.lv_orderlist);
		adapter = new OrderListAdapter(context, orderList);
		lv_orderlist.setAdapter(adapter);
		// Passes this fragment as the RefreshInterface whose onRefresh, onLoadMore, onClickItem
		// and onLastItem are implemented below.
		AtyUtils.setRefreshListView(true, lv_orderlist, this);
		// Resets paging so a newly built view starts again from page 1 with an empty list.
		pageIndex = 1;
		isMore = true;
		orderList.clear();
		adapter.setList(orderList);
		adapter.setOnClickOrderListListener(new OrderListAdapter.OnClickOrderListListener() {
			@Override
			public void onClickOrderList(int code, Order.DataBean t) {
				// The request codes 1, 2 and 3 passed to startActivityForResult are what
				// onActivityResult matches before reloading.
				switch (code) {
				case 1:		// 拒绝待接订单
					if (t != null) {
						String id = t.id+"";
						if (!TextUtils.isEmpty(id)) {
							startActivityForResult(new Intent(context, RefuseOrderActivity.class)
							.putExtra("orderId", id).putExtra("type", 1), 1);
						}
					}
					break;
				case 2:		// 接单
					acceptOrder(2, t.id+"");
					break;
				case 3:        // 确认提取货物
					acceptOrder(3, t.id+"");
					break;
				case 4:		// 拒绝在途订单
					// An in-transit order with dispatch_status 1 cannot be refused from here, so
					// the click is ignored.
					if (t != null && t.dispatch_status != 1) {
						String id = t.id+"";
						if (!TextUtils.isEmpty(id)) {
							startActivityForResult(new Intent(context, RefuseOrderActivity.class)
							.putExtra("orderId", id).putExtra("type", 2), 2);
						}
					}
					break;
				case 5:		// 送货完成
					acceptOrder(5, t.id+"");
					break;
				case 6:		// 查看已完成的订单详情
				case 7:		// 查看已拒绝的订单详情
					startActivityForResult(new Intent(context, OrderDetailsActivity.class)
					.putExtra("order_id", t.id+""), 3);
					break;
				// The print screen is started without a request code, so nothing is reloaded when
				// it returns.
				case 99:
					Intent intent = new Intent(context, PrintOrderActivity.class);
					intent.putExtra("orderId", t.id+"");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}
	
	// 接单、提取货物、送货完成
	private void acceptOrder(final int type, String orderId) {
		if (!AppUtils.isConn(context)) {
			ToastUtils.showToast(context, "当前网络不可用");
		} else {
			ShowDialog("提交中...");
			String url = "";
			// type selects the endpoint: 2 accepts the order, 3 confirms cargo pick-up, 5 marks
			// delivery done.
			switch (type) {
			case 2:
				url = "http://api.freight.example/driver_appws.asmx/Get02OrderAccept";
				break;
			case 3:
				url = "http://api.freight.example/driver_appws.asmx/Get02OrderAcceptCargo";
				break;
			case 5:
				url = "http://api.freight.example/driver_appws.asmx/Get02OrderDelivery";
				break;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(driverId));
			params.put("driver_id", driverId);
			params.put("order_id", orderId);
			NetUtils.request(url, params, Bean.class, new ResultFilter() {
				@Override
				public String handle(String json) {
					dismissDialog();
					LogUtil.d("json : " + json);
					if (TextUtils.isEmpty(json)) {
						ToastUtils.showToast(context, "网络出问题了");
					} else {
						Bean bean = JSON.parseObject(json, Bean.class);
						if (bean != null) {
							AtyUtils.showShort(context, bean.message, false);
							// On 200 the list reloads from page 1; accepting sets work state "2"
							// and delivering sets "1", while pick-up (type 3) leaves the state as
							// it is.
							if (bean.code == 200) {
								onRefresh(lv_orderlist);
								if (type == 2) {		// 接单后更新司机的工作状态为 2
									updateWorkState("2");
								} else if (type == 5) {	// 送货完成后更新司机的工作状态为 1
									updateWorkState("1");
								}
							}
						}
					}
					return null;
				}
			}, new ResultListener<Bean>() {
				@Override
				public void onFilterError(String result) {
					dismissDialog();
				}
				
				@Override
				public void onSuccess(List<Bean> temp) {}
				
				@Override
				public void onError(VolleyError error) {
					dismissDialog();
					ToastUtils.showToast(context, "网络出问题了");
					LogUtil.d("error : " + error.toString());
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled refusal, leaves the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
			case 2:
			case 3:
				onRefresh(lv_orderlist);
				break;
			}
		}
	}

	@Override
	public void initData() {
		driverId = (String) SpUtils.getData(context, "userid", "0");
		if (ZmNetUtils.isNetworkConnect(context)) {
			ShowDialog("正在加载，请稍后...");
			String status = "";
			// page 0 sends an empty status; for example page 2 sends "2".
			if (page != 0) {
				status = page+"";
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(driverId));
			params.put("driver_id", driverId);
			params.put("status", status);
			params.put("page_index", pageIndex+"");
			params.put("page_size", "10");
			ZmNetUtils.request(new ZmBeanRequest<Order>("http://api.freight.example/driver_appws.asmx/Get02OrderList", params, Order.class,
					new Response.Listener<Order>() {
				@Override
				public void onResponse(Order bean) {
					dismissDialog();
					lv_orderlist.onRefreshComplete();
					Log.i("订单列表", JSON.toJSONString(bean));
					if(bean != null){
						if(bean.code == 200){
							tv_no_order.setVisibility(View.GONE);
							// Pages are appended, so rows build up page by page until onRefresh
							// clears them.
							orderList.addAll(bean.data);
							adapter.setList(orderList);
						} else {      //查询不到东西;没有更多了
							// A non-200 with nothing loaded shows the empty view; with orders
							// already loaded it is read as the end of the list.
							if(orderList.size() == 0){
								tv_no_order.setVisibility(View.VISIBLE);
							}else {
								isMore = false;
							}
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Only the dialog and refresh animation are ended; loaded rows and paging
					// state stay as they were.
					dismissDialog();
					lv_orderlist.onRefreshComplete();
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(context);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		pageIndex = 1;
		isMore = true;
		// Clearing first makes the reloaded page 1 replace every row.
		orderList.clear();
		adapter.setList(orderList);
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshBase loadMoreView) {
		if (isMore) {
			// For example, after the first page pageIndex becomes 2 and initData requests
			// page_index 2.
			pageIndex++;
			initData();
		}else{
			// With no more pages no request is sent; only the refresh animation is stopped.
			AtyUtils.stopRefresh(lv_orderlist);
		}
	}

	@Override
	public void onClickItem(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one so that list position 1 reads orderList index 0.
		AtyUtils.goStrAty(context, OrderDetailsActivity.class, "order_id", orderList.get(position-1).id+"");
	}

	@Override
	public void onLastItem() {
	}

	private void updateWorkState(final String state) {
		// 更改司机的工作状态
		ShowDialog("提交中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		// status_val carries the work state acceptOrder chose: "2" after accepting, "1" after
		// delivery.
		params.put("status_val", state);
		NetUtils.request("http://api.freight.example/driver_appws.asmx/UpdateOrderStatus", params, Bean.class, new ResultFilter() {
			@Override
			public String handle(String json) {
				dismissDialog();
				if (TextUtils.isEmpty(json)) {
					ToastUtils.showToast(context, "网络出问题了");
				} else {
					Bean bean = JSON.parseObject(json, Bean.class);
					// A success is only logged; on failure the server's message is shown.
					if (bean.code == 200) {
						LogUtil.d("更改司机状态成功");
					} else {
						ToastUtils.showToast(context, bean.message);
					}
				}
				return null;
			}
		}, new ResultListener<Bean>() {
			@Override
			public void onFilterError(String result) {
				dismissDialog();
			}
			
			@Override
			public void onSuccess(List<Bean> temp) {}
			
			@Override
			public void onError(VolleyError error) {
				dismissDialog();
				ToastUtils.showToast(context, "网络出问题了");
				LogUtil.d("error : " + error.toString());
			}
		});
	}
}
