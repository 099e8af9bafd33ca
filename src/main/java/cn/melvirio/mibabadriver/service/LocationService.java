/*
 * Wraps a Baidu LocationClient that scans every 10 seconds with address lookup. The listener field
 * is assigned before the constructor body runs, so the constructor registers a non-null listener.
 * start() clears located. The first callback with a city after that stores the address and
 * broadcasts it. The located flag then makes every later callback return at once until the next
 * start().
 */
package cn.melvirio.mibabadriver.service;

import android.content.Context;
import android.content.Intent;

import cn.melvirio.mibabadriver.utils.LogUtil;
import cn.melvirio.mibabadriver.utils.SpUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务 (百度定位). 上班时start(), 下班时stop().
 * 每次start()后的第一次定位: 城市/区/街道存入sp (location_city, location_district, location_Street),
 * 并发广播 ACTION_LOCATION (extras city, district, street) 给首页; 之后选的城市留到下次start().
 */
public class LocationService {

	public static final String ACTION_LOCATION = "cn.melvirio.driver.firstLocation.complete";
	/** 定位间隔(毫秒) */
	private static final int SCAN_SPAN = 10 * 1000;

	private Context context;
	private LocationClient client;
	/** start()后是否已报告过 */
	private boolean located;

	public LocationService(Context context) {
		this.context = context;
		client = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(Utils.CoorType_BD09LL);
		option.setScanSpan(SCAN_SPAN);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(listener);
	}

	public void start() {
		located = false;
		client.start();
	}

	public void stop() {
		client.stop();
	}

	private BDLocationListener listener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without a city is skipped and the next scan, 10 seconds later, is tried
			// instead, because located stays false.
			if (located || location == null || location.getCity() == null) {
				return;
			}
			located = true;
			String city = location.getCity();
			// A missing district or street becomes an empty string, so the stored values and the
			// extras are never null.
			String district = location.getDistrict() == null ? "" : location.getDistrict();
			String street = location.getStreet() == null ? "" : location.getStreet();
			LogUtil.d("定位: " + city + district + street + " (" + location.getLatitude() + ","
					+ location.getLongitude() + ")");
			SpUtils.putData(context, "location_city", city);
			SpUtils.putData(context, "location_district", district);
			SpUtils.putData(context, "location_Street", street);

			Intent intent = new Intent(ACTION_LOCATION);
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(context.getPackageName());
			intent.putExtra("city", city);
			intent.putExtra("district", district);
			intent.putExtra("street", street);
			context.sendBroadcast(intent);
		}
	};
}
