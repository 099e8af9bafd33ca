package cn.melvirio.mibabadriver.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.activity.LocationCityActivity;
import cn.melvirio.mibabadriver.activity.MessageActivity;
import cn.melvirio.mibabadriver.activity.RefuseOrderActivity;
import cn.melvirio.mibabadriver.adapter.QiangDanAdapter;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.bean.MessageCountBean;
import cn.melvirio.mibabadriver.bean.OrderBean;
import cn.melvirio.mibabadriver.bean.RealTiemBean;
import cn.melvirio.mibabadriver.hxchat.activity.ChatActivity;
import cn.melvirio.mibabadriver.service.LocationService;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;
import cn.melvirio.mibabadriver.weight.UPMarqueeView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCenterQiang extends BaseFragment implements
		View.OnClickListener{

	private TextView tv_shangban_state;
	private TextView tv_city;// 定位城市
	private FrameLayout fl_message;// 消息
	private PullToRefreshListView listView;
	private QiangDanAdapter adapter;
	private TextView tv_location_info;// 当前位置信息
	private UPMarqueeView marqueeView;
	private String driverId;
	private String phone;
	private boolean isWorkStateButton;
	private List<View> marqueeChilds = new ArrayList<View>();
	private final int REFUSE_ORDER = 1000;
	
	private String cityInSp;
	private Boolean sbState;
	
	private View point;
	private int unreadMessage; // 未读消息
	private LocationService locationService;

	@Override
	public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_cent_qiang, null);
	}

	@Override
	public void initViews(View view) {
		locationService = ((MyApplication) getActivity().getApplication()).locationService;
		tv_shangban_state = (TextView) view.findViewById(R.id.tv_shangban_state);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		fl_message = (FrameLayout) view.findViewById(R.id.fl_message);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);// 设置既可以上拉也可以下拉
		point = view.findViewById(R.id.point);// 小红点
		// 列表的头部
		View headerView = View.inflate(context, R.layout.layout_location_and_notice, null);
		marqueeView = (UPMarqueeView) headerView.findViewById(R.id.mUPMarqueeView);
		tv_location_info = (TextView) headerView.findViewById(R.id.tv_location_info);

		ListView refreshableView = listView.getRefreshableView();
		refreshableView.addHeaderView(headerView);
		listView.setOnRefreshListener(new OrderListOnRefreshListener());
		fl_message.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_shangban_state.setOnClickListener(this);
		qiangDanBeans.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		unreadMessage=0;
		
		// 1.定位的城市
		cityInSp = (String) SpUtils.getData(context, "location_city", "郑州市");
		tv_city.setText(cityInSp);
		// 2.定位的当前位置
		String district = (String) SpUtils.getData(context, "location_district", "郑州市");
		String street = (String) SpUtils.getData(context, "location_Street", "");
		tv_location_info.setText("当前定位: " + district + street);
		
		
		//系统悬浮图标
		getUnReadMessageCount();//获取未读消息数目
		
		//环信小红点
		int unReadIMMessage = 0;
		List<EMConversation> loadConversationList = 
				MessageFragmentLeft.loadConversationList();
		for (EMConversation emConversation : loadConversationList) {
			unReadIMMessage +=emConversation.getUnreadMsgCount();
		}
		unreadMessage += unReadIMMessage;
		LogUtil.d("un read count : "+unreadMessage);
		if (unreadMessage != 0) {
			point.setVisibility(View.VISIBLE);
		} else {
			point.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		pageIndex = 1;
		// 1.上下班的状态
		sbState = (Boolean) SpUtils.getData(context, "shangban_state", true);
		driverId = (String) SpUtils.getData(context, "userid", "0");
		phone = (String) SpUtils.getData(context, "Tel", "0");
		if (sbState) {
			tv_shangban_state.setText("上班");
		} else {
			tv_shangban_state.setText("下班");
		}
		qiangDanBeans.clear();
		adapter = new QiangDanAdapter(context, qiangDanBeans);
		adapter.setOnClickListener(this);
		listView.setAdapter(adapter);
		getData();
	}
	
	/**
	 * 下拉刷新
	 */
	private void refresh() {
		qiangDanBeans.clear();
		adapter.notifyDataSetChanged();
		pageIndex=1;
		hasMore =true;
		getOrderList();
	}
	
	/**
	 * 上拉加载
	 */
	private void loadMore() {
		if (hasMore) {
			pageIndex++;
			getOrderList();
		}else{
			AtyUtils.stopRefresh(listView);
			ToastUtils.showToast(context, "已经没有更多了");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_refuse_order:
			// 拒绝订单
			int refuseTag = (Integer) v.getTag();
			String orderId = qiangDanBeans.get(refuseTag).id + "";
			Intent refuseOrder = new Intent(context,RefuseOrderActivity.class);
			refuseOrder.putExtra("orderId", orderId);
			refuseOrder.putExtra("type", 1);
			startActivityForResult(refuseOrder, REFUSE_ORDER);
			break;
		case R.id.tv_conversation:
			// 联系货源
			int conversationTag = (Integer) v.getTag();
			String order_hx_username = qiangDanBeans.get(conversationTag).user_info.hx_username;
			String nickName = qiangDanBeans.get(conversationTag).user_info.nick_name;
			if (TextUtils.isEmpty(nickName)) {
				nickName = "货主" + qiangDanBeans.get(conversationTag).user_info.id ;
			}
			String order_hx_avater = qiangDanBeans.get(conversationTag).user_info.avatar;
			SpUtils.putData(context, "IMGURL" + order_hx_username,order_hx_avater);
			SpUtils.putData(context, "Nick" + order_hx_username, nickName);
			Intent intent = new Intent(getActivity(),ChatActivity.class);
			intent.putExtra("userId", order_hx_username);
			intent.putExtra("nick", nickName);
			startActivity(intent);
			break;
		case R.id.tv_accept_order:
			// 接单
			int acceptTag = (Integer) v.getTag();
			acceptOrder(qiangDanBeans.get(acceptTag).id + "");
			break;
		case R.id.tv_city:
			AppUtils.nextActivity(context, LocationCityActivity.class, false);
			break;
		case R.id.tv_shangban_state:// 上下班
			// 显示上下班界面
			View view = View.inflate(context,R.layout.dialog_change_shangban_state, null);
			TextView tv_state = (TextView) view.findViewById(R.id.tv_dialog_shangban_state);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
			TextView tv_ok = (TextView) view.findViewById(R.id.tv_dialog_ok);
			final Dialog dilaog = AppUtils.showDilaog(context, view,R.style.simpledialog, Gravity.CENTER);
			if (sbState) {
				tv_state.setText("确定要下班吗?");
			} else {
				tv_state.setText("确定现在要开始上班吗?");
			}
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dilaog.dismiss();
				}
			});
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtils.isConn(context)) {
						if (sbState) {
							// 改变状态为下班
							isWorkStateButton = true;
							updateWorkState("4");
						}else{
							// 改变状态为上班
							isWorkStateButton = true;
							updateWorkState("1");
						}
					} else {
						ToastUtils.showToast(context, "当前网络不可用");
					}
					dilaog.dismiss();
				}
			});
			dilaog.show();
			break;
		case R.id.fl_message:
			AppUtils.nextActivity(context, MessageActivity.class, false);
			break;
		}
	}


	private void getData() {
		getNotics();
		getOrderList();
	}

	private int pageIndex =1;
	private List<OrderBean.DataBean> qiangDanBeans = new ArrayList<OrderBean.DataBean>();
	Handler handler = new Handler();
	private boolean hasMore = true;
	/**
	 * 获取抢单列表
	 */
	private void getOrderList() {
		if (!AppUtils.isConn(context)) {
			ToastUtils.showToast(context, "当前网络不可用");
			listView.setVisibility(View.GONE);
		} else {
			ShowDialog("加载中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(driverId));
			params.put("driver_id", driverId);
			params.put("page_index", pageIndex + "");
			params.put("page_size", 10 + "");
			NetUtils.request("http://driver-api.example/driver_appws.asmx/Get03OrderList", params, Bean.class, new ResultFilter() {
				@Override
				public String handle(String json) {
					dismissDialog();
					listView.onRefreshComplete();
					LogUtil.d("json : " + json);
					if (TextUtils.isEmpty(json)) {
						ToastUtils.showToast(context, "网络出问题了");
					} else {
						OrderBean orderBean = JSON.parseObject(json,OrderBean.class);
						if (orderBean.code == 200) {
							listView.setVisibility(View.VISIBLE);
							qiangDanBeans.addAll(orderBean.data);
							adapter.notifyDataSetChanged();
						} else {
							if (qiangDanBeans.size() == 0) {
								ToastUtils.showToast(context, orderBean.message + "");
							}else{
								hasMore = false;
								ToastUtils.showToast(context, "没有更多订单了");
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
				public void onSuccess(List<Bean> temps) {

				}

				@Override
				public void onError(VolleyError error) {
					dismissDialog();
					ToastUtils.showToast(context, "网络出问题了");
					LogUtil.d("error : " + error.toString());
					listView.onRefreshComplete();
					listView.setVisibility(View.GONE);
					if (pageIndex > 1) {
						pageIndex--;
					}
				}
				
			});
		}
	}

	private void getNotics() {
		ShowDialog("加载中...");
		final List<String> notis = new ArrayList<String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(phone));
		params.put("mobile", phone);
		NetUtils.request("http://driver-api.example/driver_appws.asmx/RealTimeMessage", params, Bean.class, new ResultFilter() {
			@Override
			public String handle(String json) {
				if (TextUtils.isEmpty(json)) {
					ToastUtils.showToast(context, "网络出问题了");
					return null;
				}
				RealTiemBean bean = JSON.parseObject(json, RealTiemBean.class);
				if (bean.code == 200) {
					notis.clear();
					List<RealTiemBean.DataBean> data = bean.data;
					for (RealTiemBean.DataBean dateBean : data) {
						notis.add(dateBean.o_description);
					}
					setUPMarqueeView(notis);
				} else {
					ToastUtils.showToast(context, bean.message);
				}
				return null;
			}
		}, new ResultListener<Bean>() {
			@Override
			public void onFilterError(String result) {
				dismissDialog();
			}
			
			@Override
			public void onSuccess(List<Bean> temps) {
				
			}
			
			@Override
			public void onError(VolleyError error) {
				dismissDialog();
				ToastUtils.showToast(context, "网络出问题了");
				LogUtil.d("error : " + error.toString());
			}
		});
	}

	// 滚动通知
	private void setUPMarqueeView(List<String> notions) {
		marqueeChilds.clear();
		for (int i = 0; i < notions.size(); i++) {
			TextView textView = new TextView(context);
			textView.setTextColor(ContextCompat.getColor(context, R.color.black_light));
			textView.setTextSize(12);
			textView.setLines(2);
			textView.setText(notions.get(i));
			marqueeChilds.add(textView);
		}
		marqueeView.setViews(marqueeChilds);
	}
	/**
	 * 接单
	 */
	private void acceptOrder(String orderId) {
		if (!AppUtils.isConn(context)) {
			ToastUtils.showToast(context, "当前网络不可用");
		} else {
			ShowDialog("提交中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AESUtils.encode(driverId));
			params.put("driver_id", driverId);
			params.put("order_id", orderId);
			NetUtils.request("http://driver-api.example/driver_appws.asmx/Get02OrderAccept", params, Bean.class,
					new ResultFilter() {
						@Override
						public String handle(String json) {
							dismissDialog();
							LogUtil.d("json : " + json);
							if (TextUtils.isEmpty(json)) {
								ToastUtils.showToast(context, "网络出问题了");
							} else {
								Bean bean = JSON.parseObject(json, Bean.class);
								if (bean.code == 200) {
									ToastUtils.showToast(context, "接单成功");
									refresh();
									//改变状态为工作中
									isWorkStateButton = false;
									updateWorkState("2");
								} else {
									ToastUtils.showToast(context, bean.message+ "");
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
						public void onSuccess(List<Bean> temps) {
							
						}
						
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
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REFUSE_ORDER:// 拒单
				if (AppUtils.isConn(context)) {
					refresh();
				} else {
					ToastUtils.showToast(context, "当前网络不可用");
					AtyUtils.stopRefresh(listView);
					listView.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
	
	private final class OrderListOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			if (AppUtils.isConn(context)) {
				refresh();
			} else {
				ToastUtils.showToast(context, "当前网络不可用");
				AtyUtils.stopRefresh(listView);
				listView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			if (AppUtils.isConn(context)) {
				loadMore();
			} else {
				ToastUtils.showToast(context, "当前网络不可用");
				AtyUtils.stopRefresh(listView);
				listView.setVisibility(View.GONE);
			}
		}
	}

	private void updateWorkState(String state) {
		ShowDialog("提交中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		params.put("status_val", state);
		NetUtils.request("http://driver-api.example/driver_appws.asmx/UpdateOrderStatus", params, Bean.class,
				new ResultFilter() {
					@Override
					public String handle(String json) {
						dismissDialog();
						if (TextUtils.isEmpty(json)) {
							ToastUtils.showToast(context, "网络出问题了");
						} else {
							Bean bean = JSON.parseObject(json, Bean.class);
							if (bean.code == 200) {
								if (isWorkStateButton) {
									if (sbState) {
										// 下班
										tv_shangban_state.setText("下班");
										locationService.stop();
									} else {
										// 上班
										tv_shangban_state.setText("上班");
										locationService.start();
									}
									sbState = !sbState;
									SpUtils.putData(context,"shangban_state", sbState);
								}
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
					public void onSuccess(List<Bean> temps) {
						
					}
					
					@Override
					public void onError(VolleyError error) {
						dismissDialog();
						ToastUtils.showToast(context, "网络出问题了");
						LogUtil.d("error : " + error.toString());
					}
				});
	}
	
	private void getUnReadMessageCount() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AESUtils.encode(driverId));
		params.put("driver_id", driverId);
		NetUtils.request("http://driver-api.example/driver_appws.asmx/GetMessageCount", params, Bean.class,
				new ResultFilter() {
					@Override
					public String handle(String json) {
						if (TextUtils.isEmpty(json)) {
							return null;
						}
						MessageCountBean bean = JSON.parseObject(json, MessageCountBean.class);
						if (bean.code == 200) {
							int unReadSysMessage = bean.data.get(0).count;//未读消息
							unreadMessage += unReadSysMessage;//设置红点
							if (unreadMessage == 0) {
								point.setVisibility(View.GONE);
							} else {
								point.setVisibility(View.VISIBLE);
							}
						} else {
							ToastUtils.showToast(context, bean.message);
						}
						return null;
					}
				}, new ResultListener<Bean>() {
					@Override
					public void onFilterError(String result) {
					}
					
					@Override
					public void onSuccess(List<Bean> temps) {
					}
					
					@Override
					public void onError(VolleyError error) {
						ToastUtils.showToast(context, "获取推送信息失败");
					}
				});
	}
}
