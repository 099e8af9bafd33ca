/*
 * Collects Activity-level helpers: title bar setup, navigation with extras, runtime permissions,
 * text reading, keyboard-aware scrolling, version lookup, cache clearing, pull-to-refresh wiring
 * and two button styles. Methods that need an Activity cast the given Context to one, so those
 * callers pass an Activity. setRefreshListView routes list gestures to a RefreshInterface.
 * stopRefresh is the matching call that closes the refresh header once loading ends.
 */
package cn.melvirio.mibabadriver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.inter.RefreshInterface;
import cn.melvirio.mibabadriver.inter.TitleBarInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * 界面相关的工具方法
 */
public class AtyUtils {

	/**
	 * 初始化标题栏（布局 layout_title_bar，需已 include 在当前界面中）。
	 * context 为当前 Activity（Fragment 传入宿主 Activity）。
	 * 返回键结束当前 Activity；showMenu 为 true 时显示文字菜单，点击回调 titleBarInterface。
	 */
	public static void initTitleBar(Context context, boolean showBack, String title, String menuText,
			boolean showMenu, final TitleBarInterface titleBarInterface) {
		// A non-Activity context fails this cast with ClassCastException.
		final Activity activity = (Activity) context;
		ImageView iv_back = (ImageView) activity.findViewById(R.id.iv_title_bar_back);
		TextView tv_title = (TextView) activity.findViewById(R.id.tv_title_bar_title);
		TextView tv_menu = (TextView) activity.findViewById(R.id.tv_title_bar_menu);
		ImageView iv_menu = (ImageView) activity.findViewById(R.id.iv_title_bar_menu);

		if (showBack) {
			iv_back.setVisibility(View.VISIBLE);
			iv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		} else {
			iv_back.setVisibility(View.GONE);
		}
		tv_title.setText(title);
		// The icon menu is always hidden here; the icon variant in AppUtils shows it again after
		// this call.
		iv_menu.setVisibility(View.GONE);
		if (showMenu) {
			tv_menu.setVisibility(View.VISIBLE);
			tv_menu.setText(menuText);
			tv_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (titleBarInterface != null) {
						titleBarInterface.clickMenu();
					}
				}
			});
		} else {
			tv_menu.setVisibility(View.GONE);
		}
	}

	/** 图片加载配置：加载中、空地址、失败都显示 resId */
	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/** 跳转界面，isFinish 为 true 时关闭当前界面 */
	public static void nextActivity(Context context, Class<?> cls, boolean isFinish) {
		context.startActivity(new Intent(context, cls));
		// The new Activity is started before finish, so the current one closes only after the
		// start request is made.
		if (isFinish) {
			((Activity) context).finish();
		}
	}

	public static void goIntAty(Context context, Class<?> cls, String key, int value) {
		context.startActivity(new Intent(context, cls).putExtra(key, value));
	}

	public static void goStrAty(Context context, Class<?> cls, String key, String value) {
		context.startActivity(new Intent(context, cls).putExtra(key, value));
	}

	/** 没有该权限时才去申请，结果回到 Activity 的 onRequestPermissionsResult */
	public static void requestPermission(Context context, String permission, int requestCode) {
		// An already granted permission skips the request, so onRequestPermissionsResult is not
		// called in that case.
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) context, new String[] { permission }, requestCode);
		}
	}

	public static boolean isTextEmpty(TextView textView) {
		// Whitespace-only text counts as empty because getText trims first.
		return TextUtils.isEmpty(getText(textView));
	}

	/** 去掉首尾空白的文字 */
	public static String getText(TextView textView) {
		return textView.getText().toString().trim();
	}

	/** 短提示；第三个参数调用处都传 false，未使用 */
	public static void showShort(Context context, String msg, boolean flag) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 软键盘弹出时把 root 向上滚动，使 scrollToView 露出在键盘上方；键盘收起时复位。
	 */
	public static void controlKeyboardLayout(final View root, final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				// This is the height of the root view minus the bottom of the visible frame; a gap
				// of more than 100 px is taken as the keyboard being open.
				int invisibleHeight = root.getRootView().getHeight() - rect.bottom;
				if (invisibleHeight > 100) {
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);
					// 加上已滚动的距离，得到未滚动时的位置
					int scrollHeight = location[1] + root.getScrollY() + scrollToView.getHeight() - rect.bottom;
					// max with 0 keeps a view already above the keyboard from scrolling the
					// content downward.
					root.scrollTo(0, Math.max(scrollHeight, 0));
				} else {
					root.scrollTo(0, 0);
				}
			}
		});
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			// The lookup runs for this app's own package; 0 is returned only when it fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 清空应用的内部和外部缓存目录 */
	public static void clearAllCache(Context context) {
		deleteDirContent(context.getCacheDir());
		// The external cache is cleared only while external storage is mounted;
		// getExternalCacheDir can still return null, which deleteDirContent handles.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDirContent(context.getExternalCacheDir());
		}
	}

	/**
	 * Deletes everything inside dir, depth-first so each subdirectory is empty before its own
	 * delete, but leaves dir itself. listFiles gives null when dir is not a readable directory,
	 * and failed deletes are ignored.
	 */
	private static void deleteDirContent(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteDirContent(file);
			}
			file.delete();
		}
	}

	/**
	 * 列表的下拉刷新/上拉加载、条目点击、滑到底部都转给 refreshInterface。
	 * isBoth 为 true 时上下都可拉，否则只能下拉刷新。
	 */
	public static void setRefreshListView(boolean isBoth, PullToRefreshListView listView,
			final RefreshInterface refreshInterface) {
		// In PULL_FROM_START mode the pull-up gesture is off, so onLoadMore is reached only with
		// isBoth true, while onLastItem still fires in both modes.
		listView.setMode(isBoth ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshInterface.onRefresh(refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshInterface.onLoadMore(refreshView);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				refreshInterface.onClickItem(parent, view, position, id);
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				refreshInterface.onLastItem();
			}
		});
	}

	/** 结束刷新；放到下一帧执行，在刷新回调里直接结束会让头部卡住 */
	public static void stopRefresh(final PullToRefreshBase<?> refreshView) {
		refreshView.post(new Runnable() {
			@Override
			public void run() {
				refreshView.onRefreshComplete();
			}
		});
	}

	/** 可操作的按钮样式：主题色底、白字 */
	public static void setTextViewSelectedButton(Context context, TextView textView) {
		GradientDrawable bg = new GradientDrawable();
		// dp converts to pixels: 4 dp on a density-3 screen gives a 12 px corner radius.
		bg.setCornerRadius(dp(context, 4));
		bg.setColor(ContextCompat.getColor(context, R.color.themeColor));
		textView.setBackgroundDrawable(bg);
		textView.setTextColor(Color.WHITE);
	}

	/** 普通按钮样式：白底、灰边、灰字 */
	public static void setTextViewNormalButton(Context context, TextView textView) {
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(context, 4));
		bg.setColor(Color.WHITE);
		// The stroke width is truncated to int: 1 dp at density 1.5 gives 1 px.
		bg.setStroke((int) dp(context, 1), ContextCompat.getColor(context, R.color.darkGrays));
		textView.setBackgroundDrawable(bg);
		textView.setTextColor(ContextCompat.getColor(context, R.color.darkGrays));
	}

	private static float dp(Context context, float dp) {
		// density is pixels per dp, 1.0 on a 160 dpi screen.
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
