/*
 * Holds a type name and total cost as Strings; toString prints type first.
 */
package cn.melvirio.mibabadriver.bean;

public class shoukuanbean {
	public String total_cost;
	public String type_name;

	@Override
	public String toString() {
		return "shoukuanbean [type_name=" + type_name + ", total_cost="
				+ total_cost + "]";
	}
}
