/*
 * Turns SelectTimePop into the end-date picker by passing isEnd as true; all behaviour is
 * inherited.
 */
package cn.melvirio.mibabadriver.pop;

import cn.melvirio.mibabadriver.activity.MyMoneyNewActvity;

/**
 * 选择结束日期（明细记录）：不能早于开始日期，见 SelectTimePop。
 */
public class SelectTimePop2 extends SelectTimePop {

	public SelectTimePop2(MyMoneyNewActvity moneyActivity) {
		super(moneyActivity, true);
	}
}
