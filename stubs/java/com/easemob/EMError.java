/*
 * Stand-in for the Easemob chat SDK: the error codes the in-memory stand-in reports through
 * EMCallBack.onError.
 */
package com.easemob;

public class EMError {
	/** login with an empty user name */
	public static final int INVALID_USER_NAME = 101;
	/** login with an empty password */
	public static final int INVALID_PASSWORD = 102;
	/** sending while nobody is logged in */
	public static final int USER_NOT_LOGIN = 201;
}
