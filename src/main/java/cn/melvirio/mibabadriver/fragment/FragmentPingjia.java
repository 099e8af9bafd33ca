/*
 * Shows one of two paged lists of evaluations, chosen by the "type" argument, in a pull-to-refresh
 * list that works in both directions. initViews picks the endpoint and loads page 1. Pulling down
 * resets to page 1 and clears the list, and pulling up asks for the next page while isMore holds.
 * Each reply's entries are appended to pingjiBeans, which initList hands to one adapter created on
 * first use. A non-200 reply is taken as the end of the data, and failures step pageIndex back so
 * the same page is requested again.
 */
package cn.melvirio.mibabadriver.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.utils.MyUtils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.adapter.PingjiaAdapter;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.PinjiaBean;
import cn.melvirio.mibabadriver.net.ZmNetUtils;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.MyProtocol;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPingjia extends BaseFragment {


    /**
     * Stays empty unless the type argument is "1" or "2".
     */
    String urlString = "";

    private PullToRefreshListView ll_list;
    private String typ;

    /**
     * 1-based page number sent as page_index; each page asks for 20 entries.
     */
    private int pageIndex = 1;

    /**
     * Turned off when a later page comes back without code 200; only a pull-down turns it back on.
     */
    private boolean isMore = true;

    /**
     * Holds every page loaded since the last pull-down; this is the list the adapter is given.
     */
    private List<PinjiaBean> pingjiBeans = new ArrayList<PinjiaBean>();
    private List<PinjiaBean> pingjiBeans1 = new ArrayList<PinjiaBean>();
    private PingjiaAdapter pingjiaadapter;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_pingnews, null);
        return view;
    }

    @Override
    public void initViews(View view) {
        // Clearing the list and dropping the adapter makes each initViews call start from an empty
        // list with a new adapter.
        pingjiBeans.clear();
        ll_list = (PullToRefreshListView) view.findViewById(R.id.ll_list);
        typ = getArguments().getString("type");
        pingjiaadapter = null;
        switch (typ) {
            case "1":
                urlString = "http://api.example/driver_appws.asmx/Get04EvaluateToList";
                System.out.println("我");
                break;
            case "2":
                urlString = "http://api.example/driver_appws.asmx/Get04EvaluateList";
                System.out.println("车主");
                break;
        }
        // BOTH enables pull-down refresh and pull-up loading.
        ll_list.setMode(PullToRefreshBase.Mode.BOTH);
        ll_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase refreshView) {
                System.out.println("刷新");
                pageIndex = 1;
                isMore = true;
                // The list is emptied before the request so page 1 replaces the old entries
                // instead of being appended to them.
                pingjiBeans.clear();
                getnews();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase refreshView) {
                System.out.println("加载更多");
                if (isMore) {
                    pageIndex++;
                    getnews();
                } else {
                    // With no more data no request is made, so the refresh spinner has to be
                    // stopped here directly.
                    AtyUtils.stopRefresh(ll_list);
                }
            }
        });
        getnews();
    }

    @Override
    public void initData() {
    }

    private void getnews() {
        // The dialog is shown before the connection check, and every branch below closes it.
        ShowDialog("正在加载评价列表...");
        if (ZmNetUtils.isNetworkConnect(context)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", AESUtils.encode(MyApplication.mID));
            params.put("driver_id", MyApplication.mID);
            params.put("page_index", pageIndex + "");
            params.put("page_size", "20");
            MyHttpUtils.request(urlString, params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dismissDialog();
                            ll_list.onRefreshComplete();

                            if (TextUtils.isEmpty(response)) {
                                ToastUtils.showToast(context, "网络不给力");
                                return;
                            }
                            System.out.println(response);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    JSONArray dataJson = jsonObject.getJSONArray("data");
                                    pingjiBeans1 = MyProtocol.instance().getpingjialist(dataJson);

                                    if (pingjiBeans == null) {
                                        pingjiBeans = MyProtocol.instance().getpingjialist(dataJson);
                                    } else {
                                        pingjiBeans.addAll(MyProtocol.instance().getpingjialist(dataJson));
                                    }
                                    initList();
                                } else {
                                    // A non-200 reply on an empty list means there are no
                                    // evaluations. With entries already shown it marks the end:
                                    // after pages 1 and 2, a non-200 page 3 sets isMore false and
                                    // later pull-ups stop.
                                    if (pingjiBeans.size() == 0) {
                                        AtyUtils.showShort(context, "暂无任何评价！",
                                                false);
                                    } else {
                                        isMore = false;
                                        AtyUtils.showShort(context,
                                                "已加载全部评价！", false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(context, "网络不给力");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissDialog();
                            ll_list.onRefreshComplete();
                            MyUtils.showToast(context, "获取评价列表失败。");
                            // Rolling back keeps paging in step: if page 3 fails, pageIndex
                            // returns to 2 and the next pull-up asks for 3 again. Page 1 is never
                            // lowered.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    });
        } else {
            dismissDialog();
            AtyUtils.stopRefresh(ll_list);
            // Same rollback as a failed request, since no page was fetched.
            if (pageIndex > 1) {
                pageIndex--;
            }
            ZmNetUtils.setNetworkConnect(context);
        }
    }

    /**
     * Creates the adapter on the first reply; after that it passes the list again with setData and
     * refreshes it with notifyDataSetChanged.
     */
    protected void initList() {
        ll_list.onRefreshComplete();
        if (pingjiaadapter == null) {
            pingjiaadapter = new PingjiaAdapter(context, pingjiBeans);
            ll_list.setAdapter(pingjiaadapter);
        } else {
            pingjiaadapter.setData(pingjiBeans);
            pingjiaadapter.notifyDataSetChanged();
        }
    }

}
