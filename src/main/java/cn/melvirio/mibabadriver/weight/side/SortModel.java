/*
 * A plain holder whose public fields the adapter reads directly.
 */
package cn.melvirio.mibabadriver.weight.side;

/**
 * 城市列表的一项：名称和它的分组字母（拼音首字母，热门城市为 "★"）。
 */
public class SortModel {
	public String name;
	public String sortLetters;
}
