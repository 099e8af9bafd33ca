/*
 * Declares an empty class with no fields or methods.
 */
package cn.melvirio.mibabadriver.bean;

public class QiangDanBean {
}
