/*
 * A plain ViewPager subclass that only forwards the constructor used when a view is inflated from
 * XML.
 */
package cn.melvirio.mibabadriver.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 消息/评价页的两页切换 ViewPager。LazyViewPager.OnPageChangeListener 即继承来的
 * ViewPager.OnPageChangeListener。ViewPager 至少预加载相邻 1 页，这里只有两页，两页都会建好。
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
