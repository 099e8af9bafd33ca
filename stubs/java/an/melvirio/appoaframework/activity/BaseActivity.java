package an.melvirio.appoaframework.activity;

// Stand-in for the maker's framework (an.melvirio.appoaframework): base activity of every screen.
// onCreate registers the activity in the application's list, then runs
// onCreateThisActivity() (setContentView), initViews() (findViewById) and initData().

import an.melvirio.appoaframework.application.BaseApplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

	protected Activity mActivity;
	protected BaseApplication myApp;
	/** 加载框，整个界面只用这一个，再次调用ShowDialog只换文字 */
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		myApp = (BaseApplication) getApplication();
		myApp.list_activities.add(this);
		onCreateThisActivity();
		initViews();
		initData();
	}

	public abstract void onCreateThisActivity();

	public abstract void initViews();

	public abstract void initData();

	/**
	 * 显示加载框; 已显示时只更新文字
	 */
	public void ShowDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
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

	public void startNewActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		mDialog = null;
		myApp.list_activities.remove(this);
		super.onDestroy();
	}
}
