/*
 * Pager adapter over a fixed list of ImageViews, one per page. Each page's key object is the view
 * itself: instantiateItem adds it to the container and destroyItem removes it.
 */
package cn.melvirio.mibabadriver.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图的 PagerAdapter，每页一张给定的 ImageView。
 * 循环轮播时同一张图可能同时占两个页位：图片已在某页上时，另一页用一张显示同样图片的副本。
 */
public class ImageAdapter extends PagerAdapter {

	private List<ImageView> list;

	public ImageAdapter(List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = list.get(position);
		// A view can have only one parent, so adding one that already sits on a page would fail.
		// The copy takes the same scale type and a new drawable built from the original's constant
		// state, or the same drawable when there is no constant state.
		if (imageView.getParent() != null) {
			ImageView copy = new ImageView(container.getContext());
			copy.setScaleType(imageView.getScaleType());
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable.getConstantState() != null) {
				drawable = drawable.getConstantState().newDrawable();
			}
			copy.setImageDrawable(drawable);
			imageView = copy;
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
