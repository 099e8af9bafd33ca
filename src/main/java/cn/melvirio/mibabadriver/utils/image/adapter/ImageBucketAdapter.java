/*
 * Binds each album record into a list row, showing its name, its count followed by a suffix, and a
 * cover picture. The cover is the first image in the album, loaded through a BitmapCache that this
 * adapter owns together with its MyImageCallback. A row whose image list is null or empty shows a
 * default drawable instead.
 */
package cn.melvirio.mibabadriver.utils.image.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.adapter.ZmAdapter;
import cn.melvirio.mibabadriver.adapter.ZmHolder;
import cn.melvirio.mibabadriver.utils.image.bean.ImageBucket;
import cn.melvirio.mibabadriver.utils.image.bean.ImageItem;
import cn.melvirio.mibabadriver.utils.image.utils.BitmapCache;

import java.util.List;

public class ImageBucketAdapter extends ZmAdapter<ImageBucket> {

	private BitmapCache cache;
	private MyImageCallback callback;

	public ImageBucketAdapter(Context mContext, List<ImageBucket> list) {
		super(mContext, list);
		this.cache = new BitmapCache();
		this.callback = new MyImageCallback();
	}

	@Override
	public int setLayout() {
		return R.layout.item_image_bucket;
	}

	@Override
	public void init(ZmHolder holder, ImageBucket bucket) {
		ImageView image = holder.getView(R.id.image);
		holder.setText(R.id.name, bucket.bucketName);
		// The shown count comes from bucket.count, not from the size of imageList, so the two can
		// disagree.
		holder.setText(R.id.count, bucket.count + "张");
		List<ImageItem> list = bucket.imageList;
		if (list != null && list.size() > 0) {
			String thumbPath = list.get(0).thumbnailPath;
			String sourcePath = list.get(0).imagePath;
			// The tag is set before displayBmp starts, so a recycled row already carries the new
			// item's full path when loading begins.
			image.setTag(sourcePath);
			cache.displayBmp(image, thumbPath, sourcePath, callback);
		} else {
			image.setImageResource(R.drawable.default_img);
		}
	}

}
