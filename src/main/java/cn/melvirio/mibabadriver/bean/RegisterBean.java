/*
 * Carries a response code and message; its data list holds entries with no fields.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class RegisterBean implements Serializable {
	public int code;
	public String message;
	public List<DataBean> data;
	
	public static class DataBean implements Serializable {

	}
}
