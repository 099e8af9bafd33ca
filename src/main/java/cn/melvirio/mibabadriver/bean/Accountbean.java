/*
 * Plain record of an account entry's id, description and time, all kept as strings.
 */
package cn.melvirio.mibabadriver.bean;

public class Accountbean {
	public String o_description;
	public String id;
	public String o_time;


	@Override
	public String toString() {
		return "Accountbean [o_description=" + o_description + ", id=" + id + ", o_time=" + o_time + "]";
	}
}
