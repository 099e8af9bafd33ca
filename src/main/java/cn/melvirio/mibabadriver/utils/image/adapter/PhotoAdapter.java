/*
 * Supplies a prebuilt list of PhotoView pages to a ViewPager, adding and removing the same view
 * objects as pages come and go.
 */
package cn.melvirio.mibabadriver.utils.image.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.mibabadriver.utils.image.view.PhotoView;

import java.util.List;

/**
 * 预览页的 ViewPager 适配器，每页一个 PhotoView。
 */
public class PhotoAdapter extends PagerAdapter {

	private List<PhotoView> listViews;

	public PhotoAdapter(List<PhotoView> listViews) {
		this.listViews = listViews;
	}

	/**
	 * Replacing the list does not notify the pager; notifyDataSetChanged has to follow before the
	 * new count is used.
	 */
	public void setListViews(List<PhotoView> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView view = listViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 按对象移除：删除一页后位置已经对不上了
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check works here because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}
}
