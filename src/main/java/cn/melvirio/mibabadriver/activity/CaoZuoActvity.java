/*
 * Fetches the driver's operation-guide entries from the driver web service and shows their names
 * in a list, opening MesageNew for the entry the user taps. initData calls getlist, which sends
 * the driver id and an encoded token. On a reply whose code is "200", the data array is parsed
 * into helepbeans and MyAdapter is notified. Both the adapter and the click handler read that one
 * shared field by row position.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.bean.FeedBackTypeBean;
import cn.melvirio.mibabadriver.bean.Helepbean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaoZuoActvity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_newdriver, rl_probulem;
    private List<FeedBackTypeBean.DataBean> typeList = new ArrayList<>();
    private String driverId;
    private ListView listView;
    private ListView llListView;

    private MyAdapter adapter;

    /**
     * Shared by the adapter and the click listener. Each successful response swaps in a new list
     * object, so both always read the field rather than keeping a reference to an older list.
     */
    private List<Helepbean> helepbeans = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.layout_caozuo);
    }

    @Override
    public void initViews() {
        AtyUtils.initTitleBar(mActivity, true, "操作指南", "", false, null);
        llListView = (ListView) findViewById(R.id.listview);
        llListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent sendNew = new Intent(mActivity, MesageNew.class);
                // Row positions match helepbeans indices because getView renders from the same
                // list. Putting the bean in an Intent extra requires Helepbean to be Serializable
                // or Parcelable.
                sendNew.putExtra("helepbeans", helepbeans.get(position));
                startActivity(sendNew);
            }
        });
        adapter = new MyAdapter();
        llListView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        getlist();
    }

    @Override
    public void onClick(View v) {

    }


    public void getlist() {
        // Without a connection no request is sent and no dialog is shown; control passes to
        // AppUtils.setNetworkMethod instead.
        if (AppUtils.isConn(mActivity)) {
            ShowDialog("正在加载.....");
            Map<String, String> params = new HashMap<String, String>();
            params.put("driver_id", MyApplication.mID);
            // The token is derived from the same driver id sent as driver_id, so both parameters
            // change together.
            params.put("token", AESUtils.encode(MyApplication.mID));
            MyHttpUtils.request("http://api.example/driver_appws.asmx/Get04CZZNList",
                    params, new Response.Listener<String>() {
                        public void onResponse(String response) {
                            // The dialog is closed first so that it goes away on every path below,
                            // including a parse failure.
                            dismissDialog();
                            System.out.println(response);
                            try {
                                JSONObject object = JSON.parseObject(response);
                                // The code is compared as a string. If the reply has no code
                                // field, getString returns null and the equals call throws, which
                                // the catch below turns into the network toast.
                                if (object.getString("code").equals("200")) {
                                    JSONArray array = object.getJSONArray("data");
                                    // fastjson builds a fresh list from the re-serialised data
                                    // array. Because MyAdapter reads helepbeans directly,
                                    // notifyDataSetChanged picks up this new list without the
                                    // adapter being rebuilt.
                                    helepbeans = JSON.parseArray(array.toJSONString(), Helepbean.class);
                                    // The adapter is notified only when the array holds at least
                                    // one entry.
                                    if (helepbeans.size() > 0) {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // Fallback for the case where initViews has not
                                            // created the adapter yet, so the list still gets one
                                            // bound to the new data.
                                            adapter = new MyAdapter();
                                            llListView.setAdapter(adapter);
                                        }
                                    }
                                } else {
                                    // Any code other than "200" shows the server's own message
                                    // field to the user.
                                    MyUtils.showToast(mActivity, object.getString("message"));
                                }
                            } catch (Exception e) {
                                // An empty body, an error page or a reply without code or data lands here
                                e.printStackTrace();
                                MyUtils.showToast(mActivity, "请检查网络");
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Volley calls this for transport or HTTP failures, where onResponse is
                        // never reached; it closes the dialog and shows the same toast as a parse
                        // failure.
                        public void onErrorResponse(VolleyError error) {
                            dismissDialog();
                            MyUtils.showToast(mActivity, "请检查网络");
                        }
                    });
        } else {
            AppUtils.setNetworkMethod(mActivity);
        }
    }


    private void getGuideType() {
        ShowDialog("加载中...");
        Map<String, String> params = new HashMap<>();
        params.put("token", AESUtils.encode(driverId));
        params.put("driver_id", driverId);

        NetUtils.request("http://api.example/driver_appws.asmx/Get04CZZNList", params, Bean.class, new ResultFilter() {
            @Override
            public String handle(String json) {
                dismissDialog();
                LogUtil.d("json : " + json);
                if (TextUtils.isEmpty(json)) {

                    ToastUtils.showToast(mActivity, "网络出问题了");
                } else {
                    FeedBackTypeBean carTypeBean = JSON.parseObject(json, FeedBackTypeBean.class);
                    if (carTypeBean.code == 200) {
                        typeList.clear();
                        typeList.addAll(carTypeBean.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(mActivity, carTypeBean.message + "");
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
                dismissDialog();
            }

            @Override
            public void onError(VolleyError error) {
                dismissDialog();
            }
        });
    }


    /***
     * 适配器
     *
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows whichever list helepbeans currently points to, for example 3
            // rows after a reply whose data array has 3 entries.
            return helepbeans.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing here relies on getItem; the click listener looks up helepbeans by position
            // itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder as its tag, so the layout is inflated
            // and findViewById is run only for new rows.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_ok, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows only the entry's name field. The rest of the bean reaches MesageNew
            // only through the click handler.
            holder.allnew.setText(helepbeans.get(position).name);
            return convertView;
        }

        class ViewHolder {
            private TextView allnew;

            public ViewHolder(View conView) {
                allnew = (TextView) conView.findViewById(R.id.allnew);
            }
        }

    }

}
