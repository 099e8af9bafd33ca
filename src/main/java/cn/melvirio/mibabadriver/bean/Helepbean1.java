package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;

/**
 * Like Helepbean, with an extra subname string.
 */
public class Helepbean1 implements Serializable {
	public String id;
	public String name;
	public String subname;
	@Override
	public String toString() {
		return "Helepbean1 [id=" + id + ", name=" + name + ", subname=" + subname + "]";
	}
}
