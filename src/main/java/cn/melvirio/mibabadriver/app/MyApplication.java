/*
 * Runs once per process before any activity. It loads the saved user id into the inherited mID
 * field, with "1" when none is stored. It creates the location service and vibrator, which other
 * code reads from this instance. Then it initializes the map SDK, the EaseUI chat layer and JPush.
 */
package cn.melvirio.mibabadriver.app;

import an.melvirio.appoaframework.application.BaseApplication;

import android.app.Service;
import android.os.Vibrator;

import cn.melvirio.mibabadriver.service.LocationService;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.easeui.controller.EaseUI;

public class MyApplication extends BaseApplication {
    /**
     * A CSS block that caps img width at its container and keeps the aspect ratio, for putting in
     * front of HTML content.
     */
    public static String add = "<style> img { max-width:100% ; height:auto;}  </style>";
    public LocationService locationService;
    public Vibrator mVibrator;


    private static final String TAG = "JPush";
    /**
     * Neither static field is assigned in this class, so both stay null until other code sets
     * them.
     */
    public static String driver_zcxy;
    public static String kfPhone;

    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 读取sp中保存的用户id
         */
        mID = (String) SpUtils.getData(this, "userid", "1");
        // -----------location client -----------
        locationService = new LocationService(getApplicationContext());
        // Both services use the application context, so they are not tied to any activity's
        // lifetime.
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        /***
         * 初始化地图sdk
         */
        SDKInitializer.initialize(getApplicationContext());


        EaseUI.getInstance().init(this);


        JPushInterface.init(this);// 初始化 JPush
        JPushInterface.setDebugMode(true);// 打印log信息


    }

}
