/*
 * Carries a response code, message and list of entries, each with a numeric id plus number, title,
 * time, content and download link strings.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class UpdateBean implements Serializable {
	public int code;
	public String message;
	public List<DataBean> data;

	public static class DataBean implements Serializable {
		public int id;
		public String no;
		public String title;
		public String u_time;
		public String content;
		public String download_url;

		/**
		 * Only the entry type overrides toString.
		 */
		@Override
		public String toString() {
			return "DataBean [id=" + id + ", no=" + no + ", title=" + title
					+ ", u_time=" + u_time + ", content=" + content
					+ ", download_url=" + download_url + "]";
		}
		
		
	}
}
