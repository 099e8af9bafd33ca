/*
 * Hands out tab fragments by index from a static cache, so repeated calls with one index return
 * the same instance.
 */
package cn.melvirio.mibabadriver.utils;

import an.melvirio.appoaframework.fragment.BaseFragment;

import cn.melvirio.mibabadriver.fragment.FragmentCenterQiang;
import cn.melvirio.mibabadriver.fragment.FragmentMine;
import cn.melvirio.mibabadriver.fragment.FragmentOrder;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {
	private static Map<Integer, BaseFragment> fragmentCacher = new HashMap<Integer, BaseFragment>();
	public static BaseFragment getFragment(int index) {
		BaseFragment fragment = fragmentCacher.get(index);
		// Index 0, 1 and 2 create FragmentOrder, FragmentCenterQiang and FragmentMine; any other
		// index leaves fragment null, and that null is cached and returned.
		if (fragment == null) {
			switch (index) {
			case 0:
				fragment = new FragmentOrder();
				break;
			case 1:
				fragment = new FragmentCenterQiang();
				break;
			case 2:
				fragment = new FragmentMine();
				break;
			}
			fragmentCacher.put(index, fragment);
		}
		return fragment;
	}
}
