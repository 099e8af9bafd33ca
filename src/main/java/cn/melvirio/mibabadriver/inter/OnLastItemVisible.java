/*
 * Callback fired when a list has shown its last item, so the caller can load more.
 */
package cn.melvirio.mibabadriver.inter;

/** 列表最后一项加载的接口 */
public interface OnLastItemVisible {

	void onLastItem();
}
