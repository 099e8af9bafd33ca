/*
 * Shows the driver's profile page. At creation it fills the avatar, nickname, phone and support
 * number from values saved in SpUtils and MyApplication, then asks the server for the support
 * number once in initData and for the driver's profile on every onResume. The profile reply is
 * written back into SpUtils and MyApplication.mID before the header and star row are redrawn from
 * those saved values, so the screen and the stored copy stay in step. Every tap goes through the
 * single onClick switch, which opens another screen, clears the cache or places a phone call. A
 * RESULT_OK coming back from the settings screen sends the user to the login screen.
 */
package cn.melvirio.mibabadriver.fragment;

import an.melvirio.appoaframework.fragment.BaseFragment;
import an.melvirio.appoaframework.net.NetUtils;
import an.melvirio.appoaframework.net.ResultFilter;
import an.melvirio.appoaframework.net.ResultListener;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.activity.AbaoutUsActvity;
import cn.melvirio.mibabadriver.activity.ChooseBankActivity;
import cn.melvirio.mibabadriver.activity.LoginAcyivity;
import cn.melvirio.mibabadriver.activity.MyMoneybageActvity;
import cn.melvirio.mibabadriver.activity.MypingjiaActvity;
import cn.melvirio.mibabadriver.activity.Seting_Activity;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.AboutUsBean;
import cn.melvirio.mibabadriver.bean.LoginBean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的
 *
 */
public class FragmentMine extends BaseFragment implements View.OnClickListener {

    private ImageView touxiang;
    private TextView tv_user_nikname;
    private TextView tv_user_id;
    private TextView phone;
    private LinearLayout ll_parent;
    /**
     * Request code for the settings screen; onActivityResult only reacts when this code comes back
     * with RESULT_OK.
     */
    private final int SETTING_CODE = 1000;
    /**
     * Bound to the looper of the thread that creates the fragment; the cache popup's dismissal is
     * posted to it.
     */
    private Handler handler =new Handler();
    /**
     * The five star icons; jsgeuserinfo hides all of them and then shows as many as the saved
     * level says.
     */
    private ImageView iv_driver1;
    private ImageView iv_driver2;
    private ImageView iv_driver3;
    private ImageView iv_driver4;
    private ImageView iv_driver5;
    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        return view;
    }

    @Override
    public void initViews(View view) {
        AtyUtils.initTitleBar(context, false, "我的", "", false, null);
        ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
        iv_driver1 = (ImageView) view.findViewById(R.id.iv_driver1);
        iv_driver2 = (ImageView) view.findViewById(R.id.iv_driver2);
        iv_driver3 = (ImageView) view.findViewById(R.id.iv_driver3);
        iv_driver4 = (ImageView) view.findViewById(R.id.iv_driver4);
        iv_driver5 = (ImageView) view.findViewById(R.id.iv_driver5);
        tv_user_id = (TextView) view.findViewById(R.id.tv_user_id);
        phone = (TextView) view.findViewById(R.id.phone);
        tv_user_nikname = (TextView) view.findViewById(R.id.tv_user_nikname);
        touxiang = (ImageView) view.findViewById(R.id.touxiang);

        tv_user_nikname.setOnClickListener(this);
        touxiang.setOnClickListener(this);
        tv_user_id.setOnClickListener(this);
        // The cached avatar is shown first so the header is filled while getuserinfo's request is
        // in flight; an empty stored value leaves the layout's own image.
        String avater = (String) SpUtils.getData(context, "Avatar", "");
        if (!TextUtils.isEmpty(avater)) {//头像
            ImageLoader.getInstance().displayImage(avater, touxiang);
        }
        // Falls back to a placeholder nickname when nothing has been saved yet.
        tv_user_nikname.setText((CharSequence) SpUtils.getData(context, "NickName", "昵称"));

        tv_user_id.setText((CharSequence) SpUtils.getData(context, "Tel", ""));

        // kfPhone holds whatever an earlier getUsMessage stored; getUsMessage overwrites both the
        // field and this text when its reply arrives.
        phone.setText(MyApplication.kfPhone);


        view.findViewById(R.id.tv_yue).setOnClickListener(this);
        view.findViewById(R.id.ll_seting).setOnClickListener(this);
        view.findViewById(R.id.ll_me_driver).setOnClickListener(this);
        view.findViewById(R.id.ll_driver_me).setOnClickListener(this);
        view.findViewById(R.id.ll_love).setOnClickListener(this);
        view.findViewById(R.id.ll_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_abauttus).setOnClickListener(this);
        view.findViewById(R.id.ll_clear).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only the support number is fetched here; the profile is fetched in onResume so it
        // refreshes each time the page comes back into view.
        getUsMessage();
    }


    @Override
    public void onResume() {
        super.onResume();
        getuserinfo();
    }

    /**
     * Sends the driver id plus its AESUtils-encoded form as token. All handling of the reply
     * happens in the ResultFilter, while the ResultListener only closes the dialog and reports
     * network errors. Without a connection only a toast is shown.
     */
    private void getuserinfo() {
        if (AppUtils.isConn(context)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", AESUtils.encode(MyApplication.mID));
            params.put("driver_id", MyApplication.mID);
            NetUtils.request("http://api.example/driver_appws.asmx/Get04DriverInfo", params, LoginBean.class, new ResultFilter() {
                @Override
                public String handle(String json) {
                    dismissDialog();
                    if (TextUtils.isEmpty(json)) {
                        ToastUtils.showToast(context, "网络出问题了");
                    } else {
                        LoginBean loginBean = JSON.parseObject(json, LoginBean.class);
                        // Only a 200 code is read, and the first entry of data is taken as the
                        // driver's record; any other code shows the server's message.
                        if (loginBean.code == 200) {
                            LoginBean.DataBean dataBean = loginBean.data.get(0);
                            // Every profile field is saved so other screens and the next initViews
                            // can read it. mID is then replaced with the id from the reply, which
                            // the next request sends.
                            SpUtils.putData(context, "islogin", true);
                            SpUtils.putData(context, "userid", dataBean.id);
                            SpUtils.putData(context, "Tel", dataBean.mobile);
                            SpUtils.putData(context, "Avatar", dataBean.avater);
                            SpUtils.putData(context, "NickName", dataBean.nick_name);
                            SpUtils.putData(context, "sex", dataBean.sex);
                            SpUtils.putData(context, "evaluate_level", dataBean.evaluate_level);
                            SpUtils.putData(context, "hx_username", dataBean.hx_username);
                            SpUtils.putData(context, "hx_password", dataBean.hx_password);
                            SpUtils.putData(context, "is_verify", dataBean.is_verify);
                            SpUtils.putData(context, "area", dataBean.area);
                            MyApplication.mID=dataBean.id;
                            // The redraw reads back from SpUtils rather than from dataBean, the
                            // same path initViews uses.
                            String avater = (String) SpUtils.getData(context, "Avatar", "");
                            if (!TextUtils.isEmpty(avater)) {
                                ImageLoader.getInstance().displayImage(avater, touxiang);
                            }
                            tv_user_nikname.setText((CharSequence) SpUtils.getData(context, "NickName", "昵称"));
                            tv_user_id.setText((CharSequence) SpUtils.getData(context, "Tel", ""));
                            // Stars are redrawn only after a successful reply, from the
                            // evaluate_level just saved.
                            jsgeuserinfo();//星级
                        } else {
                            ToastUtils.showToast(context, "" + loginBean.message);
                        }
                    }
                    return null;
                }
            }, new ResultListener<LoginBean>() {
                @Override
                public void onSuccess(List<LoginBean> temp) {

                }

                @Override
                public void onFilterError(String json) {
                    dismissDialog();
                }

                @Override
                public void onError(VolleyError error) {
                    dismissDialog();
                    ToastUtils.showToast(context, "网络出问题了");
                }
            });
        } else {
            ToastUtils.showToast(context, "当前网络不可用");
        }
    }

    /**
     * Reads the saved evaluate_level string and lights that many stars, counting up from
     * iv_driver1. For example, "3" shows icons 1 to 3 and leaves 4 and 5 gone. Any value other
     * than "1" to "5", including the fallback used when nothing is saved, leaves all five hidden.
     */
    private void jsgeuserinfo() {//评级
        String evaluate_level = (String) SpUtils.getData(context, "evaluate_level", "昵称");
        // All five are hidden first so a lower level arriving after a higher one does not leave
        // old stars showing.
        iv_driver1.setVisibility(View.GONE);
        iv_driver2.setVisibility(View.GONE);
        iv_driver3.setVisibility(View.GONE);
        iv_driver4.setVisibility(View.GONE);
        iv_driver5.setVisibility(View.GONE);
        switch (evaluate_level){
            case "1":
                iv_driver1.setVisibility(View.VISIBLE);
                break;
            case "2":
                iv_driver1.setVisibility(View.VISIBLE);
                iv_driver2.setVisibility(View.VISIBLE);
                break;
            case "3":
                iv_driver3.setVisibility(View.VISIBLE);
                iv_driver1.setVisibility(View.VISIBLE);
                iv_driver2.setVisibility(View.VISIBLE);
                break;case "4":
                iv_driver4.setVisibility(View.VISIBLE);
                iv_driver3.setVisibility(View.VISIBLE);
                iv_driver1.setVisibility(View.VISIBLE);
                iv_driver2.setVisibility(View.VISIBLE);
                break;case "5":
                iv_driver5.setVisibility(View.VISIBLE);
                iv_driver4.setVisibility(View.VISIBLE);
                iv_driver3.setVisibility(View.VISIBLE);
                iv_driver1.setVisibility(View.VISIBLE);
                iv_driver2.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // The avatar, the nickname and the phone line all open the same user info screen.
        switch (v.getId()) {
            case R.id.touxiang:
            case R.id.tv_user_nikname:
            case R.id.tv_user_id:
                startActivity(new Intent(context, UserInfoActvity.class));
                break;
            case R.id.tv_yue:
                startActivity(new Intent(context, MyMoneybageActvity.class));
                break;
            case R.id.ll_love:
                startActivity(new Intent(context, ChooseBankActivity.class));
                break;
            case R.id.ll_me_driver://我评货主
                // Both evaluation taps open the same screen; only the index extra differs, 0 here
                // and 1 below.
                Intent intent1 = new Intent(context, MypingjiaActvity.class);
                intent1.putExtra("index", 0);
                startActivity(intent1);
                break;
            case R.id.ll_driver_me://货主评我
                Intent intent2 = new Intent(context, MypingjiaActvity.class);
                intent2.putExtra("index", 1);
                startActivity(intent2);
                break;
            case R.id.ll_seting://设置
                Intent intent3 = new Intent(context, Seting_Activity.class);
                // Started for a result so onActivityResult can react when the settings screen
                // closes with RESULT_OK.
                startActivityForResult(intent3, SETTING_CODE);
                break;
            case R.id.ll_clear://清空缓存
                // Clears both the app cache and the inherited mCache, then shows a centered
                // confirmation popup that the handler dismisses after 1500 ms.
                AtyUtils.clearAllCache(context);
                mCache.clear();
                View view = View.inflate(context, R.layout.dialog_clear_cache, null);
                final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                pop.setContentView(view);
                pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pop.dismiss();
                    }
                }, 1500);
                break;
            case R.id.ll_abauttus://关于我们
                startActivity(new Intent(context, AbaoutUsActvity.class));
                break;
            case R.id.ll_phone://拨打客服
                // Both permissions are requested first, but the call only goes ahead if CALL_PHONE
                // is already granted at this moment. On a first tap the user has to tap again
                // after granting it.
                AtyUtils.requestPermission(context, Manifest.permission.CALL_PHONE, 100);
                AtyUtils.requestPermission(context, Manifest.permission.READ_PHONE_STATE, 101);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                // The number is read from the text view, so it is whatever getUsMessage or the
                // cached kfPhone last put there.
                String numString = phone.getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numString));
                context.startActivity(intent);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the settings request finishes the host activity and starts the login
        // screen; other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SETTING_CODE:
                    getActivity().finish();
                    startActivity(new Intent(context, LoginAcyivity.class));
                    break;
            }
        }
    }

    //客服电话
    private void getUsMessage() {
        // Fetches the app info and keeps only driver_kfPhone, storing it in MyApplication.kfPhone
        // and in the phone text. An empty or non-200 reply leaves the old number, and network
        // errors are only logged.
        if (AppUtils.isConn(context)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", AESUtils.encode(MyApplication.mID));
            params.put("driver_id", MyApplication.mID);
            NetUtils.request("http://api.example/driver_appws.asmx/Get00AppInfo", params, AboutUsBean.class, new ResultFilter() {
                @Override
                public String handle(String json) {
                    LogUtil.d("json : " + json);
                    if (!TextUtils.isEmpty(json)) {
                        AboutUsBean aboutUsBean = JSON.parseObject(json, AboutUsBean.class);
                        if (aboutUsBean.code == 200) {
                            AboutUsBean.DataBean dataBean = aboutUsBean.data.get(0);
                            MyApplication.kfPhone = dataBean.driver_kfPhone;
                            phone.setText(MyApplication.kfPhone+"");
                        }
                    }
                    return null;
                }
            }, new ResultListener<AboutUsBean>() {

                @Override
                public void onSuccess(List<AboutUsBean> temp) {

                }

                @Override
                public void onFilterError(String json) {
                    dismissDialog();
                }

                @Override
                public void onError(VolleyError error) {
                    LogUtil.d("error : " + error.toString());
                }
            });
        } else {
            ToastUtils.showToast(context, "当前网络不可用,请检查网络设置");
        }
    }

}
