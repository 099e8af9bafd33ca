/*
 * Stand-in for the Easemob chat SDK (com.easemob, 2.x): the callback that login, logout and
 * message sending answer through. The stand-in calls it on a background thread, as the SDK does.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
