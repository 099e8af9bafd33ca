/*
 * Gathers UI helpers: two title-bar variants, a network check and settings dialog, dialog
 * creation, browser opening, image-loader options, and camera, album and crop intents. Several
 * methods only forward to AtyUtils or PotoCast, so behaviour changes for them belong there. The
 * photo flow runs in order: getCaptrueImage or getNativeImage, then startPhotoZoom on the returned
 * Uri, then imgToBase64 on the cropped Bitmap.
 */
package cn.melvirio.mibabadriver.utils;


import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.inter.TitleBarInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * 通用工具：标题栏、网络、对话框、拍照/相册/裁剪
 */
public class AppUtils {

	/** 拍照的输出文件，拍照返回后用它去裁剪 */
	public static File tempFile = PotoCast.tempFile;

	/** 文字菜单的标题栏，同 AtyUtils.initTitleBar */
	public static void initTitleBar(Activity activity, boolean showBack, String title, String menuText,
			boolean showMenu, TitleBarInterface titleBarInterface) {
		AtyUtils.initTitleBar(activity, showBack, title, menuText, showMenu, titleBarInterface);
	}

	/** 图标菜单的标题栏，menuIcon 为 -1 时不显示菜单 */
	public static void initTitleBar(Activity activity, boolean showBack, String title, int menuIcon,
			final TitleBarInterface titleBarInterface) {
		// The text-menu setup runs with showMenu false, which hides both menu views; the icon is
		// shown again below only when menuIcon is not -1.
		AtyUtils.initTitleBar(activity, showBack, title, null, false, null);
		ImageView iv_menu = (ImageView) activity.findViewById(R.id.iv_title_bar_menu);
		if (menuIcon != -1) {
			iv_menu.setVisibility(View.VISIBLE);
			iv_menu.setImageResource(menuIcon);
			iv_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (titleBarInterface != null) {
						titleBarInterface.clickMenu();
					}
				}
			});
		} else {
			iv_menu.setVisibility(View.GONE);
		}
	}

	/** 是否有可用的网络连接 */
	public static boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 无网络时提示，可进入系统网络设置 */
	public static void setNetworkMethod(final Context context) {
		// AlertDialog.Builder needs a context that can host a dialog, normally an Activity.
		new AlertDialog.Builder(context)
				.setTitle("网络设置提示")
				.setMessage("网络连接不可用，是否进行设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public static void nextActivity(Context context, Class<?> cls, boolean isFinish) {
		AtyUtils.nextActivity(context, cls, isFinish);
	}

	/**
	 * 创建（不显示）一个以 view 为内容的对话框，窗口按 gravity 放置；
	 * 底部弹出时宽度铺满屏幕。
	 */
	public static Dialog showDilaog(Context context, View view, int themeResId, int gravity) {
		Dialog dialog = new Dialog(context, themeResId);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = gravity;
		// Only a gravity exactly equal to Gravity.BOTTOM widens the window; BOTTOM |
		// CENTER_HORIZONTAL is a different int and keeps the theme's width.
		if (gravity == Gravity.BOTTOM) {
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
		}
		window.setAttributes(params);
		return dialog;
	}

	/** 用浏览器打开网址 */
	public static void startURLByBrower(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		return AtyUtils.getDisplayImageOptions(resId);
	}

	/** 拍照，照片写入 tempFile */
	public static void getCaptrueImage(Activity activity, int requestCode) {
		// The result arrives in the activity's onActivityResult with requestCode. tempFile holds
		// the File that PotoCast.tempFile referred to when AppUtils was loaded, because the static
		// field copies that reference once.
		PotoCast.getCaptrueImage(activity, requestCode);
	}

	/** 从相册选图，结果的 data 为图片 Uri */
	public static void getNativeImage(Activity activity, int requestCode) {
		PotoCast.getNativeImage(activity, requestCode);
	}

	/** 系统裁剪，裁剪后的图片以 Bitmap 放在结果的 extra "data" 中 */
	public static void startPhotoZoom(Activity activity, int requestCode, Uri uri, int aspectX, int aspectY,
			int outputX, int outputY) {
		// With return-data true the crop result comes back as a Bitmap extra rather than a file;
		// for example, aspect 1:1 with output 300 × 300 gives a square 300-pixel image.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the crop app read a content Uri that came back from the album.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 图片转 Base64（PNG） */
	public static String imgToBase64(Bitmap bitmap) {
		return PotoCast.imgToBase64(bitmap);
	}
}
