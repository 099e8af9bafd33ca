/*
 * Shows a grid of images in which tapping an image toggles its selection, up to a limit. The limit
 * is count minus the paths already held in the static Bimp.drr list. selectTotal and map record
 * the picks made on this screen. When the limit is reached and an unselected image is tapped, the
 * handler gets an empty message with what = 0 and nothing changes.
 */
package cn.melvirio.mibabadriver.utils.image.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.adapter.ZmAdapter;
import cn.melvirio.mibabadriver.adapter.ZmHolder;
import cn.melvirio.mibabadriver.utils.image.bean.ImageItem;
import cn.melvirio.mibabadriver.utils.image.utils.Bimp;
import cn.melvirio.mibabadriver.utils.image.utils.BitmapCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends ZmAdapter<ImageItem> {

	/**
	 * Counts only picks on this screen; paths already in Bimp.drr count toward the limit
	 * separately.
	 */
	public int selectTotal = 0;// 记录当前选中图片的数量
	/**
	 * Maps each selected image path to itself, so a path appears at most once; it is public for
	 * callers to read the selection.
	 */
	public Map<String, String> map = new HashMap<String, String>();

	private int count;
	private Handler mHandler;
	private BitmapCache cache;
	private MyImageCallback callback;

	public ImageGridAdapter(Context mContext, List<ImageItem> list,	Handler mHandler, int count) {
		super(mContext, list);
		this.mHandler = mHandler;
		this.count = count;
		this.cache = new BitmapCache();
		this.callback = new MyImageCallback();
	}

	@Override
	public int setLayout() {
		return R.layout.item_image_grid;
	}

	@Override
	public void init(ZmHolder holder, final ImageItem item) {
		ImageView image = holder.getView(R.id.image);
		final ImageView isselected = holder.getView(R.id.isselected);
		if (item.isSelected) {
			isselected.setImageResource(R.drawable.good_check_selected);
		} else {
			isselected.setImageResource(R.drawable.good_check_normal);
		}
		// Each bind re-tags a recycled view with the path of its current item.
		image.setTag(item.imagePath);
		cache.displayBmp(image, item.thumbnailPath, item.imagePath, callback);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = item.imagePath;
				// For example, with count 9, drr holding 6 paths and selectTotal 2, 8 < 9 so the
				// tap toggles freely; once selectTotal reaches 3, 9 >= 9 and only deselection
				// works.
				if ((Bimp.drr.size() + selectTotal) < count) {
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						isselected.setImageResource(R.drawable.good_check_selected);
						selectTotal++;
						map.put(path, path);
					} else if (!item.isSelected) {
						isselected.setImageResource(R.drawable.good_check_normal);
						selectTotal--;
						map.remove(path);
					}
				} else if ((Bimp.drr.size() + selectTotal) >= count) {
					if (item.isSelected) {
						item.isSelected = !item.isSelected;
						isselected.setImageResource(R.drawable.good_check_normal);
						selectTotal--;
						map.remove(path);
					} else {
						// Sent only when the tap is refused, so the handler can tell the user the
						// limit is reached.
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
				}
			}
		});
	}

}
