/*
 * Maps chat SDK error codes to short user messages, with a fallback that includes the raw code.
 */
package cn.melvirio.mibabadriver.hxchat;

import com.easemob.EMError;

/**
 * 环信相关的小工具
 */
public class HxUtils {

	/**
	 * 环信错误码对应的提示文字
	 */
	public static String getErrorMsg(int code) {
		switch (code) {
		case EMError.INVALID_USER_NAME:
			return "聊天账号为空";
		case EMError.INVALID_PASSWORD:
			return "聊天密码为空";
		case EMError.USER_NOT_LOGIN:
			return "聊天账号未登录";
		default:
			return "操作失败，错误码：" + code;
		}
	}
}
