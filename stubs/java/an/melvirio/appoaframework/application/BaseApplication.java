package an.melvirio.appoaframework.application;

// Stand-in for the maker's framework (an.melvirio.appoaframework): base application.
// Holds the running activities, the current user id, and sets up Universal-Image-Loader.

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

	/** 当前用户id */
	public static String mID;
	public static BaseApplication mApplication;
	/** 打开着的Activity */
	public List<Activity> list_activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}
}
