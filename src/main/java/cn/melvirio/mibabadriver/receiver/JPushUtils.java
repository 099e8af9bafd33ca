/*
 * Registers an alias or tags with JPush for this device and reads its registration id. setAlias
 * and setTag check their input, then post a message to mHandler, which makes the JPushInterface
 * call. A callback then logs the result code. On code 6002, while the network is up, the callback
 * reposts the same alias or tags to mHandler with a 60-second delay. This can repeat for as long
 * as 6002 keeps coming back. The Handler's no-argument constructor binds to the creating thread's
 * Looper, so the object must be built on a thread that has one.
 */
package cn.melvirio.mibabadriver.receiver;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushUtils {
	private static final String TAG = "JPushUtils";
	private Context mContext;

	public JPushUtils(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 获取极光用户id，用于服务器推送消息，获取到最初senderid后，返回的是1个resid
	 * 
	 * @return 注册id，获取失败时为空字符串
	 */
	public String getJPushResId() {
		// On an empty id the method shows a toast and returns an empty string, never null.
		String rid = JPushInterface.getRegistrationID(mContext);
		if (!TextUtils.isEmpty(rid)) {
			Log.i("RegId:", rid);
		} else {
			rid = "";
			Toast.makeText(mContext, "Get registration fail, JPush init failed!", Toast.LENGTH_SHORT).show();
		}
		return rid;
	}

	// 添加别名操作
	private static final int MSG_SET_ALIAS = 1001;

	public void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			Log.i("alias-->", "alias不能为空");
			return;
		}
		// One invalid alias stops the call with only a log line. No callback runs.
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			Log.i("alias-->", "alias格式不对");
			return;
		}

		// 调用JPush API设置Alias
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private static final int MSG_SET_TAGS = 1002;

	// 添加TAG 操作
	public void setTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			Log.i("tag-->", "tag不能为空");
			return;
		}
		// Splits on commas, and LinkedHashSet drops duplicates in order: "a,b,a" gives {a, b}.
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			// Any invalid item drops the whole request, so "a,bad" sends nothing.
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				Log.i("tag-->", "tag格式不对");
				return;
			}
			tagSet.add(sTagItme);
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

	}

	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Passes null tags, so only the alias is set in this call.
				JPushInterface.setAliasAndTags(mContext, (String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				// Passes a null alias, so only the tags are set in this call.
				JPushInterface.setAliasAndTags(mContext, null, (Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(mContext)) {
					// Reposts the alias reported by the callback, with a delay of 1000 * 60 =
					// 60000 ms.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};
	public final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(mContext)) {
					// Reposts the tags reported by the callback, with the same 60000 ms delay.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};
}
