package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;

/**
 * Plain id and name pair, both strings, with a readable toString.
 */
public class Helepbean implements Serializable {
	public String id;
	public String name;
	
	@Override
	public String toString() {
		return "Helepbean [id=" + id + ", name=" + name + "]";
	}
}
