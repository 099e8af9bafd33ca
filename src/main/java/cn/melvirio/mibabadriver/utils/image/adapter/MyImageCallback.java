/*
 * Sets a loaded bitmap on an ImageView only if the view's tag still equals the source path.
 */
package cn.melvirio.mibabadriver.utils.image.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.melvirio.mibabadriver.utils.image.utils.BitmapCache;

/**
 * BitmapCache 的回调：只有 ImageView 的 tag 仍是这张图的原图路径时才设置，
 * 否则这个格子已经被复用给别的图片了。
 */
public class MyImageCallback implements BitmapCache.ImageCallback {

	@Override
	public void imageLoad(ImageView imageView, Bitmap bitmap, String sourcePath) {
		// Example: a cell tagged with path A, then reused and retagged with B, ignores A's late
		// result.
		if (bitmap != null && sourcePath != null && sourcePath.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
