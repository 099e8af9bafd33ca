package com.baidu.location;

// Stand-in for the Baidu location SDK (this machine has no GPS / Baidu service): after start() the
// position is read from a small settings file and given to the registered listeners on the main
// thread, again every scanSpan ms (scanSpan >= 1000), until stop().
// File: system property "baidu.location.file", default "stubs/location.properties" (relative to the
// working directory), UTF-8, keys city, district, street, latitude, longitude.
// The file is read for each report, so editing it moves the driver.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

	private static final String TAG = "LocationClient";
	private static final String FILE_PROPERTY = "baidu.location.file";
	private static final String DEFAULT_FILE = "stubs/location.properties";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {

		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			if (location != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** 开始定位; 已开始时什么都不做 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	/** 读设置文件; 读不到时返回null (本次不报告) */
	private BDLocation readLocation() {
		String path = System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
			p.load(in);
			double lat = Double.parseDouble(p.getProperty("latitude").trim());
			double lng = Double.parseDouble(p.getProperty("longitude").trim());
			if (!option.isNeedAddress()) {
				return new BDLocation(lat, lng, option.getCoorType(), null, null, null);
			}
			return new BDLocation(lat, lng, option.getCoorType(), p.getProperty("city"),
					p.getProperty("district"), p.getProperty("street"));
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "no location from " + path + ": " + e);
			return null;
		}
	}
}
