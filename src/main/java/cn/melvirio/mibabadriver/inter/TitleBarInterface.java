/*
 * Callback for a tap on the title bar's menu button.
 */
package cn.melvirio.mibabadriver.inter;

public interface TitleBarInterface {

	void clickMenu();
}
