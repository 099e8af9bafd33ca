/*
 * Drives the driver's home screen: a notice marquee, an auto-rolling image banner, a card for the
 * driver's current order with action buttons, shortcuts into the order lists, the on/off duty
 * toggle, the city label and an unread-message dot. initData reads the stored ids and duty state,
 * registers a location broadcast receiver and calls getData, which fires three requests (banner,
 * notices, bottom order). Pull-to-refresh and most activity results call getData again. Each
 * request parses its JSON inside its ResultFilter and updates views there, while every onSuccess
 * callback stays empty. updateBottomOrderInfo rebinds the card's buttons for each loaded order,
 * and their actions go through acceptOrder, which reloads the screen and reports status 2 via
 * updateWorkState, with fields such as orderId, driverId, phone and sbState carrying state between
 * these calls.
 */
package cn.melvirio.mibabadriver.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.MainActivity;
import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.activity.LocationCityActivity;
import cn.melvirio.mibabadriver.activity.MessageActivity;
import cn.melvirio.mibabadriver.activity.OrderDetailsActivity;
import cn.melvirio.mibabadriver.activity.OrderListActivity;
import cn.melvirio.mibabadriver.activity.RefuseOrderActivity;
import cn.melvirio.mibabadriver.adapter.ImageAdapter;
import cn.melvirio.mibabadriver.adapter.RollViewPagerAdapter;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.BannerBean;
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
import cn.melvirio.mibabadriver.weight.RollViewPager2_1;
import cn.melvirio.mibabadriver.weight.UPMarqueeView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses context and the ShowDialog/dismissDialog pair without declaring them, so these come from
 * BaseFragment. Clicks on the fixed buttons all route through onClick, while the bottom card's two
 * buttons get their own anonymous listeners.
 */
public class FragmentOrder extends BaseFragment implements OnClickListener {

    private UPMarqueeView marqueeView;
    private RollViewPager2_1 viewPagerTest;
    private LinearLayout ll_points;
    private TextView tv_refuse_order;
    private TextView tv_accept_order;
    private TextView tv_conversation;
    private View order;
    private TextView tv_shangban_state;
    private TextView tv_city;// 当前定位城市
    private FrameLayout fl_message;
    private View point;
    /**
     * Request code for RefuseOrderActivity when it is opened from a pending order;
     * onActivityResult matches it to reload only the bottom order. The dispatch and details
     * screens use request codes 2 and 3 instead, and those fall to the default branch.
     */
    private final int REFUSE_ORDER = 2000;
    private final int Evaluate=1002;
    /**
     * Reused list of TextViews handed to the marquee; setUPMarqueeView clears and refills it on
     * every successful notice response.
     */
    private List<View> marqueeChilds = new ArrayList<View>();
    // 下面底部订单信息初始化
    private TextView tv_order_time;
    private TextView tv_order_state;
    private ImageView iv_order_type;
    private TextView tv_zhuang_location;
    private TextView tv_xie_location;
    private TextView tv_goods_descripion;
    private TextView tv_total_distance;
    private TextView tv_yunfei;
    private TextView tv_pay_way;
    private TextView tv_location_info;
    /**
     * Sum of unread chat messages and unread system messages. It is reset to 0 on each onResume,
     * then increased by the synchronous chat count and later by the asynchronous server count.
     */
    private int unreadMessage = 0;
    /**
     * Banner image URLs, shared with the adapter created in initViews; getData empties it before a
     * reload and getBannerInfo refills it.
     */
    private List<String> bannerImgdatas = new ArrayList<String>();
    /**
     * Page size sent when fetching the bottom order. With 1, the response list holds at most one
     * order, so taking its last element gives the same order as taking its first.
     */
    private int requestOrderCount = 1;
    private RollViewPagerAdapter adapter = null;
    private PullToRefreshScrollView scrollView;
    private boolean isFirst = true;//第一次请求
    private String cityInSp;
    private String driverId;
    private String nickName;
    /**
     * Id of the order shown in the bottom card, as a string; updateBottomOrderInfo sets it, and
     * acceptOrder and the refuse screen send it.
     */
    private String orderId;
    /**
     * Chat user name and avatar of the bottom order's owner, used by the conversation button; they
     * stay null until an order has loaded.
     */
    private String order_hx_username;
    private String order_hx_avater;
    /**
     * Current on-duty state, read from preferences in initData with true as the default, and
     * flipped only after the server confirms a change requested from the duty dialog.
     */
    private boolean sbState;
    private String phone;
    /**
     * Tells updateWorkState's response handler whether the request came from the duty dialog.
     * acceptOrder clears it, so reporting status 2 does not toggle sbState or the location
     * service.
     */
    private boolean isWorkStateButton;
    private LocationService locationService;
    private MyFirstLocationReciever receiver;
    /**
     * Page index that the handler advances by one on each tick; it only ever grows.
     */
    private int currentViewPager;
    private final int VIEW_PAGE_GO = 1000;

    // 轮播翻页，每4秒翻到下一页
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A single VIEW_PAGE_GO message starts a self-repeating loop, because each run
            // advances the pager and then re-posts the same message with a 4000 ms delay.
            switch (msg.what) {
            case VIEW_PAGE_GO:
                // The null check lets a tick that arrives before initViews has bound the pager
                // still reschedule itself without touching a view.
                if (viewPagerTest != null) {
                    currentViewPager = currentViewPager + 1;
                    viewPagerTest.setCurrentItem(currentViewPager);
                }
                handler.sendEmptyMessageDelayed(VIEW_PAGE_GO, 4000L);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // layout root.
        return inflater.inflate(R.layout.fragment_order, null);
    }

    @Override
    public void initViews(View view) {
        // The location service is taken from the application object, so this fragment starts and
        // stops the same instance that other code reaches through MyApplication.
        locationService = ((MyApplication) getActivity().getApplication()).locationService;
        tv_shangban_state = (TextView) view.findViewById(R.id.tv_shangban_state);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        fl_message = (FrameLayout) view.findViewById(R.id.fl_message);
        point = view.findViewById(R.id.point);
        isFirst = true;
        // 订单直达的按钮布局
        TextView tv_orderlist_manager = (TextView) view.findViewById(R.id.tv_orderlist_manager);
        TextView tv_order_no_handler = (TextView) view.findViewById(R.id.tv_order_no_handler);
        TextView tv_order_received = (TextView) view.findViewById(R.id.tv_order_received);
        TextView tv_order_received_goods = (TextView) view.findViewById(R.id.tv_order_received_goods);
        TextView tv_order_confirm = (TextView) view.findViewById(R.id.tv_order_confirm);
        TextView tv_more_order = (TextView) view.findViewById(R.id.tv_more_order);

        // 最上面系统通知滚动
        marqueeView = (UPMarqueeView) view.findViewById(R.id.mUPMarqueeView);
        // 轮播部分
        viewPagerTest = (RollViewPager2_1) view.findViewById(R.id.myorderlist);
        ll_points = (LinearLayout) view.findViewById(R.id.ll_points);
        tv_location_info = (TextView) view.findViewById(R.id.tv_location_info);

        // 底部订单信息
        order = view.findViewById(R.id.order);
        tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
        tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
        iv_order_type = (ImageView) view.findViewById(R.id.iv_order_type);
        tv_zhuang_location = (TextView) view.findViewById(R.id.tv_zhuang_location);
        tv_xie_location = (TextView) view.findViewById(R.id.tv_xie_location);
        tv_goods_descripion = (TextView) view.findViewById(R.id.tv_goods_descripion);
        tv_total_distance = (TextView) view.findViewById(R.id.tv_total_distance);
        tv_yunfei = (TextView) view.findViewById(R.id.tv_yunfei);
        tv_pay_way = (TextView) view.findViewById(R.id.tv_pay_way);
        tv_refuse_order = (TextView) view.findViewById(R.id.tv_refuse_order);
        tv_conversation = (TextView) view.findViewById(R.id.tv_conversation);
        tv_accept_order = (TextView) view.findViewById(R.id.tv_accept_order);

        // This adapter wraps bannerImgdatas directly, which is why getData notifies it after
        // clearing the list. The pager itself receives a separate ImageAdapter in initAdvert.
        adapter = new RollViewPagerAdapter(context, bannerImgdatas);

        // 下拉刷新
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.pulltorefresh);
        // Pulling down reruns the full getData reload. The banner and bottom-order handlers call
        // onRefreshComplete, and when there is no network getData stops the refresh itself.
        scrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 数据初始化
                getData();
            }
        });
        // 设置按钮监听
        tv_conversation.setOnClickListener(this);
        // These views all share onClick, which dispatches on the view id. The bottom card's accept
        // and refuse buttons are left out because updateBottomOrderInfo binds them for each order.
        tv_shangban_state.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        fl_message.setOnClickListener(this);
        tv_orderlist_manager.setOnClickListener(this);
        tv_order_no_handler.setOnClickListener(this);
        tv_order_received.setOnClickListener(this);
        tv_order_received_goods.setOnClickListener(this);
        tv_order_confirm.setOnClickListener(this);
        tv_more_order.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting before counting keeps counts from earlier resumes from piling up. The chat
        // count below and the server count from getUnReadMessageCount are both added onto this
        // zero.
        unreadMessage = 0;
        // driverId is read again because getUnReadMessageCount, called below, sends it; it
        // defaults to "0" when no user is stored.
        driverId = (String) SpUtils.getData(context, "userid", "0");

        // The stored values are written back on every resume, overwriting whatever the location
        // receiver last put into the city and location labels.
        cityInSp = (String) SpUtils.getData(context, "location_city", "郑州市");
        tv_city.setText(cityInSp);

        String district = (String) SpUtils.getData(context, "location_district", "郑州市");
        String street = (String) SpUtils.getData(context, "location_Street", "");
        tv_location_info.setText("当前定位: " + district + street);

        // 请求网络获取新的消息
        getUnReadMessageCount();

        // The chat count is summed synchronously over every conversation, while the server count
        // arrives later. For example, 3 unread chat messages show the dot at once, and a server
        // count of 2 raises unreadMessage to 5 when that response is handled.
        int unReadIMMessage = 0;
        List<EMConversation> loadConversationList = MessageFragmentLeft.loadConversationList();
        for (EMConversation emConversation : loadConversationList) {
            unReadIMMessage = unReadIMMessage + emConversation.getUnreadMsgCount();
        }
        // Logs unreadMessage as it stands before the chat count is added.
        LogUtil.d("un read count : " + unreadMessage);

        unreadMessage = unreadMessage + unReadIMMessage;
        // At this point the dot reflects only what has been counted so far; getUnReadMessageCount
        // sets it again once the server count arrives.
        if (unreadMessage != 0) {
            point.setVisibility(View.VISIBLE);
        } else {
            point.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // When nothing is stored, sbState defaults to true (on duty), and driverId and phone
        // default to "0". Every request token built later uses these fields.
        driverId = (String) SpUtils.getData(context, "userid", "0");
        sbState = (Boolean) SpUtils.getData(context, "shangban_state", true);
        phone = (String) SpUtils.getData(context, "Tel", "0");
        String cityFromSp = (String) SpUtils.getData(context, "location_city", "");
        // An empty stored city leaves the label's current text unchanged here.
        if (!TextUtils.isEmpty(cityFromSp)) {
            tv_city.setText(cityFromSp);
        }

        // The label names the current state, so a driver who is on duty sees 上班, and the dialog
        // then offers to go off duty.
        if (sbState) {
            tv_shangban_state.setText("上班");
        } else {
            tv_shangban_state.setText("下班");
        }
        // The receiver is registered on the context here and unregistered in onDestroyView, so
        // initData must have run before the view is destroyed. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        receiver = new MyFirstLocationReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationService.ACTION_LOCATION);
        getContext().registerReceiver(receiver, filter);
        getData();
    }

    private void getData() {
        // Emptying the banner list and notifying its adapter before the requests go out means a
        // failed reload leaves no old URLs behind. initAdvert then skips rebuilding while the list
        // stays empty.
        bannerImgdatas.clear();// 清除处理
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Without a connection nothing is requested: the pull-to-refresh spinner is stopped and
        // AppUtils.setNetworkMethod is called with the context.
        if (AppUtils.isConn(context)) {
            // One loading dialog is shown for the batch of requests; getOneOrderToBottom shows it
            // again, and the banner and order handlers each dismiss it.
            ShowDialog("加载中...");
            // 获取滚动广告
            getBannerInfo();
            // 获取底部第一个订单
            getOneOrderToBottom();
            getNotics();
        } else {
            AtyUtils.stopRefresh(scrollView);
            AppUtils.setNetworkMethod(context);
        }
    }

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment.
     */
    public FragmentOrder() {
    }

    @Override
    public void onClick(View v) {
        // The order-list shortcuts open OrderListActivity with a page extra of 0, 1, 2, 3 or 5,
        // one value per button.
        switch (v.getId()) {
        case R.id.tv_orderlist_manager:// 订单管理
            AtyUtils.goIntAty(context, OrderListActivity.class, "page", 0);
            break;
        case R.id.tv_order_no_handler:// 未确定订单
            AtyUtils.goIntAty(context, OrderListActivity.class, "page", 1);
            break;
        case R.id.tv_order_received:// 已接单
            AtyUtils.goIntAty(context, OrderListActivity.class, "page", 2);
            break;
        case R.id.tv_order_received_goods:// 已接货
            AtyUtils.goIntAty(context, OrderListActivity.class, "page", 3);
            break;
        case R.id.tv_order_confirm:// 确认订单
            AtyUtils.goIntAty(context, OrderListActivity.class, "page", 5);
            break;
        case R.id.tv_more_order:// 更多功能
            // Casts the host to MainActivity, so the more-functions button only works while this
            // fragment is hosted there.
            MainActivity activity = (MainActivity) getActivity();
            activity.swith2QiangOrder();
            break;
        case R.id.tv_conversation:// 底部订单对话事件
            // Stores the order owner's avatar and nickname under keys built from the chat user
            // name, then opens ChatActivity with that same name and nickname. Before any order
            // loads, both values are null.
            SpUtils.putData(context, "IMGURL" + order_hx_username, order_hx_avater);
            SpUtils.putData(context, "Nick" + order_hx_username, nickName);
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("userId", order_hx_username);
            intent.putExtra("nick", nickName);
            startActivity(intent);
            break;
        case R.id.tv_city:
            AppUtils.nextActivity(context, LocationCityActivity.class, false);
            break;
        case R.id.tv_shangban_state:
            showChangeWorkStateDialog();
            break;
        case R.id.fl_message:
            AppUtils.nextActivity(context, MessageActivity.class, false);
            break;
        default:
            break;
        }
    }

    /**
     * Builds a confirm dialog whose question depends on sbState. Confirming sends status 4 (off
     * duty) when the driver is on duty, or 1 (on duty) otherwise; the label and sbState change
     * only when the server answers with code 200.
     */
    private void showChangeWorkStateDialog() {
        View view = View.inflate(context, R.layout.dialog_change_shangban_state, null);
        TextView tv_state = (TextView) view.findViewById(R.id.tv_dialog_shangban_state);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_dialog_ok);
        final Dialog workStateDilaog = AppUtils.showDilaog(context, view, R.style.simpledialog, Gravity.CENTER);
        if (sbState) {
            tv_state.setText("确定要下班吗?");
        } else {
            tv_state.setText("确定现在要开始上班吗?");
        }

        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                workStateDilaog.dismiss();
            }
        });

        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the request is skipped and a toast is shown; in both cases
                // the dialog closes.
                if (AppUtils.isConn(context)) {
                    if (sbState) {
                        // Marks the request as coming from the duty dialog, so the response
                        // handler toggles sbState and the location service.
                        isWorkStateButton = true;
                        updateWorkState("4");
                    } else {
                        isWorkStateButton = true;
                        updateWorkState("1");
                    }
                } else {
                    ToastUtils.showToast(context, "当前网络不可用");
                }
                workStateDilaog.dismiss();
            }
        });
        workStateDilaog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData. It is tied to the view lifecycle because the
        // receiver writes into this view's labels.
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls cancel on the banner pager when the fragment is destroyed, which is after
        // onDestroyView has run.
        viewPagerTest.cancel();
    }

    /**
     * Fetches real-time notices for the driver's phone and turns each o_description into a
     * two-line marquee item. notis is final so the filter closure can refill it.
     */
    private void getNotics() {
        final List<String> notis = new ArrayList<String>();
        // 添加获取网络信息
        Map<String, String> params = new HashMap<String, String>();
        // Every request pairs an AES-encoded token of an identifier with the same identifier in
        // plain text; here the identifier is the phone number.
        params.put("token", AESUtils.encode(phone));
        params.put("mobile", phone);
        NetUtils.request("http://api.example/driver_appws.asmx/RealTimeMessage", params, Bean.class, new ResultFilter() {

            @Override
            public String handle(String json) {
                // An empty body only shows a toast. Every path through handle returns null, and
                // onSuccess is empty, so results reach the screen only from inside this filter.
                if (TextUtils.isEmpty(json)) {
                    ToastUtils.showToast(context, "网络出问题了");
                    return null;
                }
                RealTiemBean bean = JSON.parseObject(json, RealTiemBean.class);
                // Only code 200 replaces the marquee content; any other code toasts the server's
                // message and leaves the old notices in place.
                if (bean.code == 200) {
                    notis.clear();
                    List<RealTiemBean.DataBean> data = bean.data;
                    for (RealTiemBean.DataBean dateBean : data) {
                        notis.add(dateBean.o_description);
                    }
                    // 填充滚动布局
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
            public void onSuccess(List<Bean> temp) {
            }

            @Override
            public void onError(VolleyError error) {
                dismissDialog();
                ToastUtils.showToast(context, "网络出问题了");
                LogUtil.d("error : " + error.toString());
            }
        });
    }

    /**
     * 接单操作
     *
     */
    private void acceptOrder(String url, int id) {
        // Shared by the accept, confirm-pickup and confirm-delivery buttons, which differ only by
        // URL. The order is identified by the orderId field, which updateBottomOrderInfo set for
        // the order on screen.
        if (!AppUtils.isConn(context)) {
            ToastUtils.showToast(context, "当前网络不可用");
        } else {
            ShowDialog("提交中...");
            final Map<String, String> params = new HashMap<String, String>();
            params.put("token", AESUtils.encode(driverId));
            params.put("driver_id", driverId);
            params.put("order_id", orderId);

            NetUtils.request(url, params, Bean.class, new ResultFilter() {

                @Override
                public String handle(String json) {
                    // The dialog is dismissed first, so every response path closes it, including
                    // the empty-body path.
                    dismissDialog();
                    LogUtil.d("json : " + json);
                    if (TextUtils.isEmpty(json)) {
                        ToastUtils.showToast(context, "网络出问题了");
                    } else {
                        Bean bean = JSON.parseObject(json, Bean.class);
                        // On code 200 the whole screen reloads so the card shows the order's new
                        // state. Status 2 is then reported with isWorkStateButton cleared, so the
                        // duty label and sbState stay as they are.
                        if (bean.code == 200) {
                            ToastUtils.showToast(context, bean.message);
                            // 刷新底部自动接单任务
                            getData();
                            // Cleared before the status request goes out, because that request's
                            // response handler reads this flag to decide whether to toggle.
                            isWorkStateButton = false;
                            updateWorkState("2");
                        } else {
                            ToastUtils.showToast(context, bean.message + "");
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
                public void onSuccess(List<Bean> temp) {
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

    /**
     * 获取底部第一个订单信息
     *
     */
    private void getOneOrderToBottom() {
        // Shows its own loading dialog because onActivityResult also calls this method on its own,
        // outside getData.
        ShowDialog("加载中...");
        // 获取自动接单信息
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AESUtils.encode(driverId));
        params.put("driver_id", driverId);
        // 当前处理第一页
        params.put("page_index", "1");
        // page_size is sent as a string, for example "1" built from requestOrderCount.
        params.put("page_size", requestOrderCount + "");

        NetUtils.request("http://api.example/driver_appws.asmx/Get02OrderTask", params, OrderBean.class, new ResultFilter() {

            @Override
            public String handle(String json) {
                dismissDialog();
                // Both this filter and onError end the pull-to-refresh, so either outcome stops
                // the spinner.
                scrollView.onRefreshComplete();
                LogUtil.d("json : " + json);
                if (TextUtils.isEmpty(json)) {
                    ToastUtils.showToast(context, "网络出问题了");
                } else {
                    OrderBean orderBean = JSON.parseObject(json, OrderBean.class);
                    if (orderBean.code == 200) {
                        // Takes the last order in the list, so this relies on a 200 response
                        // carrying a non-empty data list.
                        OrderBean.DataBean dataBean = orderBean.data.get(orderBean.data.size() - 1);
                        updateBottomOrderInfo(dataBean);
                        order.setVisibility(View.VISIBLE);
                    } else {
                        order.setVisibility(View.GONE);
                    }
                }
                return null;
            }
        }, new ResultListener<OrderBean>() {

            @Override
            public void onFilterError(String result) {
                dismissDialog();
            }

            @Override
            public void onSuccess(List<OrderBean> temp) {
            }

            @Override
            public void onError(VolleyError error) {
                dismissDialog();
                ToastUtils.showToast(context, "网络出问题了");
                scrollView.onRefreshComplete();
                LogUtil.d("error : " + error.toString());
            }
        });
    }

    /**
     * 获取轮播图
     */
    private void getBannerInfo() {
        // 添加获取网络信息
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AESUtils.encode(phone));
        params.put("mobile", phone);
        NetUtils.request("http://api.example/driver_appws.asmx/Get02Img", params, Bean.class, new ResultFilter() {

            @Override
            public String handle(String json) {
                // Dismisses the loading dialog and ends the refresh before parsing, so both are
                // already closed whatever the body holds.
                dismissDialog();
                scrollView.onRefreshComplete();
                LogUtil.d(" banner json : " + json);
                if (TextUtils.isEmpty(json)) {
                    ToastUtils.showToast(context, "网络出问题了");
                } else {
                    BannerBean bannerBean = JSON.parseObject(json, BannerBean.class);
                    if (bannerBean.code == 200) {
                        // Cleared again so that, before initAdvert reads it, the list holds
                        // exactly this response's thumb_path values in server order.
                        bannerImgdatas.clear();
                        List<BannerBean.DataBean> data = bannerBean.data;
                        for (BannerBean.DataBean dataBean : data) {
                            bannerImgdatas.add(dataBean.thumb_path);
                        }
                        initAdvert(context, viewPagerTest, ll_points);
                    } else {
                        ToastUtils.showToast(context, bannerBean.message);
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
            public void onSuccess(List<Bean> temp) {
            }

            @Override
            public void onError(VolleyError error) {
                dismissDialog();
                ToastUtils.showToast(context, "网络出问题了");
                scrollView.onRefreshComplete();
                LogUtil.d("error : " + error.toString());
            }
        });
    }

    /**
     * Builds one center-cropped ImageView per banner URL and loads each through the shared
     * ImageLoader with options built from the icon drawable. It then sizes the indicator dots to
     * the image count and starts the pager; for example, three URLs give three pages and three
     * dots. With an empty list it changes nothing, so the previous pages stay.
     */
    public void initAdvert(Context mContext, RollViewPager2_1 vp, LinearLayout ll) {
        if (bannerImgdatas.size() > 0) {
            List<ImageView> listImage = new ArrayList<ImageView>();
            for (int i = 0; i < bannerImgdatas.size(); i++) {
                String data = bannerImgdatas.get(i);
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(data, imageView, AtyUtils.getDisplayImageOptions(R.drawable.icon));
                listImage.add(imageView);
            }
            vp.initPointList(listImage.size(), ll);
            vp.setAdapter(new ImageAdapter(listImage));
            vp.go();
        }
    }

    /**
     * Creates one 12sp, two-line TextView per notice in list order and passes the reused
     * marqueeChilds list to the marquee. An empty notice list hands the marquee an empty view
     * list.
     */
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
     * Fills the bottom card from one order and rebinds the two action buttons. Their listeners
     * capture this dataBean, so each call replaces the actions of the previously shown order. It
     * also stores the order id and chat details that acceptOrder, the refuse screen and the chat
     * button read later.
     */
    protected void updateBottomOrderInfo(final OrderBean.DataBean dataBean) {
        orderId = dataBean.id + "";
        order_hx_username = dataBean.user_info.hx_username;
        nickName = dataBean.user_info.nick_name;
        LogUtil.d("nick : " + nickName);
        // A blank nickname falls back to 货主 plus the user id, so user id 17 gives 货主17.
        if (TextUtils.isEmpty(nickName)) {
            nickName = "货主" + dataBean.user_info.id;
        }
        order_hx_avater = dataBean.user_info.avatar;
        tv_total_distance.setText("预计全程: " + dataBean.total_distance);
        // A positive total_cost_diy (fixed price) takes precedence over the estimate. For example,
        // total_cost_diy 0 with estimated_cost 350 shows the estimate label with 350 in orange.
        if (dataBean.total_cost_diy > 0) {
            tv_yunfei.setText(Html.fromHtml("一口价: <font color='#FF6600'>" + dataBean.total_cost_diy + "</font>"));
        } else {
            tv_yunfei.setText(Html.fromHtml("预估费用: <font color='#FF6600'>" + dataBean.estimated_cost + "</font>"));
        }

        // 1立即派单、2预约定单、3抢单派单
        switch (dataBean.flag) {
        case 1:// 立即派单
            // Immediate orders with type4 equal to 1 get the larger dispatch icon. Any other flag
            // value leaves the icon set for the previous order.
            if (dataBean.type4 == 1) {
                iv_order_type.setImageResource(R.drawable.order_pai_song_big);
            } else {
                iv_order_type.setImageResource(R.drawable.order_pai_song);
            }
            break;
        case 2:// 约订定单
            iv_order_type.setImageResource(R.drawable.order_yu_yue);
            break;
        case 3:// 抢单派单
            iv_order_type.setImageResource(R.drawable.order_qiang_dan);
            break;
        default:
            break;
        }
        // Status 6 only sets the state label: the switch below has no case for it, so the time
        // line and the buttons keep whatever the previous order set.
        int orderStatus = dataBean.status;
        // 订单状态: 1待接单 2已接单 3已接货 4已送达 5已签收
        if (1 == orderStatus) {// 待接单
            tv_order_state.setText("待接单");
        } else if (2 == orderStatus) {// 已接单
            tv_order_state.setText("已接单");
        } else if (3 == orderStatus) {// 已接货
            tv_order_state.setText("已接货");
        } else if (4 == orderStatus) {// 已送达
            tv_order_state.setText("已送达");
        } else if (5 == orderStatus) {// 已签收
            tv_order_state.setText("已签收");
        } else if (6 == orderStatus) {// 已完成
            tv_order_state.setText("已完成");
        }
        // Each status chooses which time is shown, which buttons are visible, their text and their
        // actions. For example, status 2 turns the left button into a dispatch request and the
        // right one into confirm pickup.
        LogUtil.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> statue : " + orderStatus);
        // 处理底部详情信息
        switch (orderStatus) {
        case 1:// 待接单
            tv_order_time.setText("用车时间：" + dataBean.pv_time);
            tv_refuse_order.setVisibility(View.VISIBLE);
            tv_refuse_order.setText("拒单");
            tv_accept_order.setText("接单");
            tv_accept_order.setOnClickListener(new OnClickListener() {
                // 接单操作
                @Override
                public void onClick(View v) {
                    int id = dataBean.id;
                    acceptOrder("http://api.example/driver_appws.asmx/Get02OrderAccept", id);
                }
            });
            // 拒绝订单
            tv_refuse_order.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusal opens RefuseOrderActivity with type 1 under REFUSE_ORDER, so a
                    // RESULT_OK return reloads only the bottom order.
                    Intent refuseOrder = new Intent(context, RefuseOrderActivity.class);
                    refuseOrder.putExtra("orderId", orderId);
                    refuseOrder.putExtra("type", 1);
                    startActivityForResult(refuseOrder, REFUSE_ORDER);
                }
            });
            break;
        case 2:// 2已接单
            tv_order_time.setText("接单时间：" + dataBean.jd_time);
            tv_refuse_order.setVisibility(View.VISIBLE);
            // With dispatch_status 1 the button shows the already-requested text and its listener
            // is removed, so taps do nothing.
            if (dataBean.dispatch_status == 1) {
                tv_refuse_order.setText("已申请调度");
                tv_refuse_order.setOnClickListener(null);
            } else {
                tv_refuse_order.setText("申请调度");
                // 调度
                tv_refuse_order.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = dataBean.id + "";
                        if (!TextUtils.isEmpty(id)) {
                            // Dispatch uses RefuseOrderActivity with type 2 and request code 2,
                            // which falls to the default branch in onActivityResult and reloads
                            // the whole screen.
                            startActivityForResult(
                                    new Intent(context, RefuseOrderActivity.class).putExtra("orderId", id).putExtra("type", 2),
                                    2);
                        }
                    }
                });
            }
            tv_accept_order.setText("确认接货");
            tv_accept_order.setOnClickListener(new OnClickListener() {// 确定接货
                @Override
                public void onClick(View v) {
                    String url = "http://api.example/driver_appws.asmx/Get02OrderAcceptCargo";
                    acceptOrder(url, dataBean.id);
                }
            });
            break;
        case 3:// 3已接货
            tv_order_time.setText("接货时间：" + dataBean.jh_time);
            tv_refuse_order.setVisibility(View.GONE);
            // 确认送达
            tv_accept_order.setText("确认送达");
            tv_accept_order.setOnClickListener(new OnClickListener() {// 确定送达
                @Override
                public void onClick(View v) {
                    String url = "http://api.example/driver_appws.asmx/Get02OrderDelivery";
                    acceptOrder(url, dataBean.id);
                }
            });

            // For status 3 the distance line is replaced with estimated_total_distance in
            // kilometres, overriding the value set above.
            tv_total_distance.setText("大约路程：" + dataBean.estimated_total_distance + "公里");
            break;
        case 4:// 4已送达
            tv_order_time.setText("送达时间：" + dataBean.sd_time);
            tv_refuse_order.setVisibility(View.GONE);
            tv_accept_order.setText("签收");
            tv_accept_order.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signing opens the order details screen with request code 3; a RESULT_OK
                    // return reloads everything through getData.
                    startActivityForResult(new Intent(context, OrderDetailsActivity.class).putExtra("order_id", dataBean.id + ""),
                            3);
                }
            });
            tv_total_distance.setText("全程：" + dataBean.total_distance + "公里");
            // Delivered and signed orders show total_cost instead of estimated_cost, unless a
            // fixed price is set.
            if (dataBean.total_cost_diy > 0) {
                tv_yunfei.setText(Html.fromHtml("一口价: <font color='#FF6600'>" + dataBean.total_cost_diy + "</font>"));
            } else {
                tv_yunfei.setText(Html.fromHtml("总费用: <font color='#FF6600'>" + dataBean.total_cost + "</font>"));
            }
            break;
        case 5:// 5已签收
            tv_order_time.setText("签收时间：" + dataBean.qs_time);
            tv_refuse_order.setVisibility(View.GONE);
            tv_accept_order.setText("评价");
            tv_accept_order.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(context, OrderDetailsActivity.class).putExtra("order_id", dataBean.id + ""),
                            3);
                }
            });
            tv_total_distance.setText("全程：" + dataBean.total_distance + "公里");
            if (dataBean.total_cost_diy > 0) {
                tv_yunfei.setText(Html.fromHtml("一口价: <font color='#FF6600'>" + dataBean.total_cost_diy + "</font>"));
            } else {
                tv_yunfei.setText(Html.fromHtml("总费用: <font color='#FF6600'>" + dataBean.total_cost + "</font>"));
            }
            break;
        default:
            break;
        }

        // Pickup and drop addresses get green and red markers through Html.fromHtml.
        tv_zhuang_location.setText(Html.fromHtml("<font color='#6CBA33'>装 </font>" + dataBean.address_z));
        tv_xie_location.setText(Html.fromHtml("<font color='#E54C47'>卸 </font>" + dataBean.address_x));
        // Goods are shown as name/weight, volume and length; for example, name Steel, weight 2,
        // volume 5 and length 4.2 give Steel/2吨  5方  4.2米.
        tv_goods_descripion.setText(dataBean.cargo_name + "/" + dataBean.cargo_weight + "吨  " + dataBean.cargo_volume
                + "方  " + dataBean.cargo_length + "米");

        // 1现付 2到付 3月结 4线上支付
        switch (dataBean.order_poclear) {
        // A payment code outside 1 to 4 leaves the previous order's text in place.
        case 1:
            tv_pay_way.setText("现付");
            break;
        case 2:
            tv_pay_way.setText("到付");
            break;
        case 3:
            tv_pay_way.setText("月结");
            break;
        case 4:
            tv_pay_way.setText("线上支付");
            break;
        default:
            break;
        }
    }

    protected void acceptGoods(int id) {
        if (!AppUtils.isConn(context)) {
            ToastUtils.showToast(context, "当前网络不可用");
            return;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns trigger a reload, so a screen that was cancelled leaves the card
        // as it is. RESULT_OK is Activity's static constant, read here through the instance.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
            // A refusal only needs the bottom order refreshed. When offline, the card is hidden
            // rather than left showing the refused order.
            case REFUSE_ORDER:
                if (AppUtils.isConn(context)) {
                    getOneOrderToBottom();
                } else {
                    ToastUtils.showToast(context, "当前网络不可用");
                    order.setVisibility(View.GONE);
                }
                break;
            default:
                // Request codes 2 (dispatch), 3 (order details) and any other code reload the
                // banner, the notices and the order.
                getData();
                break;
            }

        }
    }

    /**
     * Reports a driver status to the server. The response changes the duty label, sbState, the
     * stored preference and the location service only when isWorkStateButton is set. For example,
     * when on duty, confirming the dialog sends 4; a 200 reply sets the label to 下班, stops
     * location, flips sbState to false and stores it.
     */
    public void updateWorkState(String state) {
        ShowDialog("提交中...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AESUtils.encode(driverId));
        params.put("driver_id", driverId);
        // 状态： 1表示上班，2表示接单，4表示下班
        params.put("status_val", state);

        NetUtils.request("http://api.example/driver_appws.asmx/UpdateOrderStatus", params, Bean.class, new ResultFilter() {

            @Override
            public String handle(String json) {
                dismissDialog();
                if (TextUtils.isEmpty(json)) {
                    ToastUtils.showToast(context, "网络出问题了");
                } else {
                    Bean bean = JSON.parseObject(json, Bean.class);
                    if (bean.code == 200) {
                        // 改变上班状态
                        if (isWorkStateButton) {
                            // sbState still holds the state from before the request here, so true
                            // means the driver has just gone off duty. It is flipped only after
                            // the label and service are handled, which keeps this branch keyed to
                            // the old state.
                            if (sbState) {
                                tv_shangban_state.setText("下班");
                                // 停止定位服务
                                locationService.stop();
                            } else {
                                tv_shangban_state.setText("上班");
                                locationService.start();
                            }
                            // 变更上下班状态
                            sbState = !sbState;
                            // 将上下班状态存入本地
                            SpUtils.putData(context, "shangban_state", sbState);
                            LogUtil.d("更改司机状态成功");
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
            public void onSuccess(List<Bean> temp) {
            }

            @Override
            public void onError(VolleyError error) {
                dismissDialog();
                ToastUtils.showToast(context, "网络出问题了");
                LogUtil.d("error : " + error.toString());
            }
        });
    }

    /**
     * Adds the server's system-message count to unreadMessage, then shows or hides the dot. By the
     * time this handler runs, onResume has normally added the chat count, so the total covers chat
     * plus system messages.
     */
    private void getUnReadMessageCount() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AESUtils.encode(driverId));
        params.put("driver_id", driverId);

        NetUtils.request("http://api.example/driver_appws.asmx/GetMessageCount", params, Bean.class, new ResultFilter() {

            @Override
            public String handle(String json) {
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                MessageCountBean bean = JSON.parseObject(json, MessageCountBean.class);
                if (bean.code == 200) {
                    // Reads only the first data entry's count, so this relies on a 200 response
                    // carrying at least one entry.
                    int unReadSysMessage = bean.data.get(0).count;
                    unreadMessage = unreadMessage + unReadSysMessage;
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
            public void onSuccess(List<Bean> temp) {
            }

            @Override
            public void onError(VolleyError error) {
                // A failure here only shows a toast; the dot keeps the state onResume gave it from
                // the chat count.
                ToastUtils.showToast(context, "获取推送信息失败");
                LogUtil.d("error : " + error.toString());
            }
        });
    }

    /**
     * 接受定位广播
     *
     */
    private class MyFirstLocationReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates the city and location labels straight from the broadcast extras without
            // saving them, so the next onResume shows the stored values again.
            LogUtil.d("接收到广播....");
            String city = intent.getStringExtra("city");
            String district = intent.getStringExtra("district");
            String street = intent.getStringExtra("street");
            tv_city.setText(city);
            tv_location_info.setText("当前定位: " + district + street);
        }
    }

}
