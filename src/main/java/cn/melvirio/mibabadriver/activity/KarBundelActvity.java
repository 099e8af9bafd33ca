package cn.melvirio.mibabadriver.activity;

/**
 * 
 * 车辆绑定
 * 
 */
public class KarBundelActvity {
}
