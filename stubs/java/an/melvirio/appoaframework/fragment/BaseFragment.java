package an.melvirio.appoaframework.fragment;

// Stand-in for the maker's framework (an.melvirio.appoaframework): base fragment of every tab/page.
// onCreateView returns onCreateThisFragment's view; initViews(view) and initData() run in
// onActivityCreated, when the view is already attached to the host activity.

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment {

	/** 宿主Activity */
	protected Activity context;
	/** 图片内存缓存 (Universal-Image-Loader) */
	protected MemoryCache mCache;
	private ProgressDialog mDialog;

	public BaseFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		mCache = ImageLoader.getInstance().getMemoryCache();
		return onCreateThisFragment(inflater, container);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		initData();
	}

	public abstract View onCreateThisFragment(LayoutInflater inflater, ViewGroup container);

	public abstract void initViews(View view);

	public abstract void initData();

	/**
	 * 显示加载框; 已显示时只更新文字
	 */
	public void ShowDialog(String msg) {
		if (context == null || context.isFinishing()) {
			return;
		}
		if (mDialog == null) {
			mDialog = new ProgressDialog(context);
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setMessage(msg);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * 关闭加载框; 没有显示时什么都不做
	 */
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		dismissDialog();
		mDialog = null;
		super.onDestroy();
	}
}
