/*
 * Shows one help article in a WebView. The article id and title come from the launching Intent and
 * the driver id from saved preferences; initData then fetches the article and renders its HTML.
 * The response is handled entirely inside the ResultFilter: an empty body or a non-200 code shows
 * a toast, and otherwise the content of the first data entry is loaded. The ResultListener only
 * closes the progress dialog and reports network errors; its onSuccess is empty.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.Bean;
import cn.melvirio.mibabadriver.bean.NewPersonGuideBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemActvity extends BaseActivity {
    private WebView webView;
    private String typeId;
    private String driverId;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.layout_newdiver);
    }

    @Override
    public void initViews() {
        String name = getIntent().getStringExtra("name");
        typeId = getIntent().getStringExtra("id");
        LogUtil.d("typeId : " + typeId);
        // Falls back to "0" when no "userid" has been saved, and that value is still sent with the
        // request.
        driverId = (String) SpUtils.getData(mActivity, "userid", "0");
        AtyUtils.initTitleBar(mActivity, true, name, "", false, null);
        webView = (WebView) findViewById(R.id.wb);
    }

    @Override
    public void initData() {
        // With no connection, no dialog is shown and no request is made; only the toast appears.
        if (AppUtils.isConn(mActivity)) {
            ShowDialog("加载中...");
            Map<String, String> params = new HashMap<>();
            // The token is AESUtils.encode of the driver id, sent next to the plain id and the
            // article id taken from the Intent extra "id".
            params.put("token", AESUtils.encode(driverId));
            params.put("driver_id", driverId);
            params.put("info_id", typeId);
            NetUtils.request("http://api.freight.example/driver_appws.asmx/Get04CZZNInfo", params, Bean.class, new ResultFilter() {

                @Override
                public String handle(String json) {
                    // dismissDialog is called in handle, onError and onFilterError, so the dialog
                    // is closed on each of those paths.
                    dismissDialog();
                    LogUtil.d("json : " + json);
                    if (TextUtils.isEmpty(json)) {
                        ToastUtils.showToast(mActivity, "网络出问题了");
                    } else {
                        NewPersonGuideBean guideBean = JSON.parseObject(json, NewPersonGuideBean.class);
                        if (guideBean.code == 200) {
                            // Only the first entry of data is used. MyApplication.add is placed in
                            // front of its content, and with a null base URL relative links in the
                            // HTML have nothing to resolve against.
                            NewPersonGuideBean.DataBean bean = guideBean.data.get(0);
                            String content = bean.content;
                            webView.loadDataWithBaseURL(null, MyApplication.add + content, "text/html", "UTF-8", null);
                        } else {
                            // Appending "" passes a String even when message is null, in which
                            // case the toast reads "null".
                            ToastUtils.showToast(mActivity, guideBean.message + "");
                        }
                    }
                    return null;
                }
            }, new ResultListener<Bean>() {
                @Override
                public void onSuccess(List<Bean> temp) {

                }

                @Override
                public void onError(VolleyError error) {
                    dismissDialog();
                    ToastUtils.showToast(mActivity, "网络出问题了");
                    LogUtil.d("error : " + error.toString());
                }

                @Override
                public void onFilterError(String result) {
                    dismissDialog();
                }
            });
        } else {
            ToastUtils.showToast(mActivity, "当前网络不可用");
        }
    }
}
