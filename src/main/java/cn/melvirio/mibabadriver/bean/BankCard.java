/*
 * Response holder for saved bank cards: each DataBean has the card number, holder name, default
 * flag and a nested Bankinfo describing the issuing bank.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class BankCard implements Serializable {

	/**
	 * Here code is a String, unlike the int in most other beans, so compare it with equals.
	 */
	public String code;
	public String message;

	public List<DataBean> data;

	public static class DataBean implements Serializable {
		public String no;
		public String id;
		public String name;
		public String add_time;
		public String bankinfo_name;
		public String bankinfo_id;
		public String is_default;

		public Bankinfo bankinfo;

		public static class Bankinfo implements Serializable {
			public String id;
			public String name;
			public String img_path;
			public String type_id;
			public String group_id;
			public String kf_phone;
			public String website;
		}
	}
}
