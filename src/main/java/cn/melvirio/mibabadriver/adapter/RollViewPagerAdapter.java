/*
 * Carousel adapter that creates a new center-cropped ImageView for each URL and loads the image
 * into it with Universal Image Loader, using the app icon as the placeholder.
 */
package cn.melvirio.mibabadriver.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.utils.AtyUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 按图片地址显示轮播图的 PagerAdapter；地址列表变化后 notifyDataSetChanged 会重建所有页。
 */
public class RollViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> imageUrls;

	public RollViewPagerAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every object is what forces the full rebuild. Keeping pages
		// would leave stale images after the URL list changes, but the cost is that every image is
		// requested again.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Nothing is cached here: each page gets a new view, and destroyItem only detaches it.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView,
				AtyUtils.getDisplayImageOptions(R.drawable.icon));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
