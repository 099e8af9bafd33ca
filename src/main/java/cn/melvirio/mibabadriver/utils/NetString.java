/*
 * Endpoint URLs are concatenated once at class load, so reassigning the non-final base fields
 * later leaves Get04EvaluateToList unchanged.
 */
package cn.melvirio.mibabadriver.utils;

public class NetString {

	// 基URL
	public static String BASE_URL = "http://server.example";
	// 基URL1
	public static String BASE_URL1 = BASE_URL + "/driver_appws.asmx";

	// 获取评价司机订的单
	public static final String Get04EvaluateToList = BASE_URL1
			+ "/Get04EvaluateToList";

}
