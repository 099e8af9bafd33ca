/*
 * Holds one record with text, a time string, a list of image path pairs and a list of user
 * entries, all as public fields. toString joins all of them, and each list prints through the
 * nested classes' own toString.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class PinjiaBean {
	public String id;
	public String content;
	public String add_time;
	public List<Img_url> img_url;
	public List<User_info> user_info;

	

	@Override
	public String toString() {
		// A null field or list appears as the text null instead of throwing.
		return "PinjiaBean [id=" + id + ", content=" + content + ", add_time="
				+ add_time + ", img_url=" + img_url + ", user_info="
				+ user_info + "]";
	}



	public static class Img_url implements Serializable{
		public String thumb_path;
		public String original_path;

		@Override
		public String toString() {
			return "Img_url [thumb_path=" + thumb_path + ", original_path="
					+ original_path + "]";
		}
		
		
	}

	public static class User_info implements Serializable{
		public String avatar;
		public String nick_name;
		public String evaluate_level;
		


		@Override
		public String toString() {
			return "User_info [avatar=" + avatar + ", nick_name=" + nick_name
					+ ", evaluate_level=" + evaluate_level + "]";
		}
		
		
	}
}
