/*
 * Static UI helpers: the context BaseApplication keeps, a short toast, dp to pixels, a focusable
 * popup closed by an outside touch, screen size, window dimming and random image names.
 */
package an.melvirio.appoaframework.utils;

// Stand-in for the maker's framework (an.melvirio.appoaframework): small UI helpers and the
// application context.

import an.melvirio.appoaframework.application.BaseApplication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.Random;

public class MyUtils {

	private static final Random RANDOM = new Random();

	/** Application上下文 (BaseApplication.onCreate里设置) */
	public static Context getContext() {
		return BaseApplication.mApplication;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/** 包住内容的弹窗, 可获得焦点, 点外面关闭 */
	public static PopupWindow getPopWindow(View content) {
		PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return pop;
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 设置窗口透明度 (弹窗时变暗) */
	public static void setBackAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	/** 随机的图片文件名 */
	public static String getRandomName() {
		return "IMG_" + System.currentTimeMillis() + "_" + RANDOM.nextInt(100000) + ".jpg";
	}
}
