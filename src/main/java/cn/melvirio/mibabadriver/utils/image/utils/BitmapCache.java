/*
 * Loads album pictures off the main thread and hands them back on it. displayBmp checks the shared
 * LRU cache first and, on a hit, calls the callback at once on the caller's thread. On a miss it
 * shows a placeholder and queues a job on the shared three-thread pool. The job tries the
 * thumbnail file, falls back to the source file, caches any result under the source path and posts
 * the callback to the main looper.
 */
package cn.melvirio.mibabadriver.utils.image.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.melvirio.mibabadriver.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册图片的异步加载：先用缩略图，没有缩略图时把原图缩小后解码。解码结果按原图路径缓存在内存里，
 * 回调在主线程执行。sourcePath 必须非空（AlbumHelper 只收有路径的图片）。
 */
public class BitmapCache {

	/** 解码后的边长上限(px) */
	private static final int MAX_SIZE = 256;

	// 所有实例共用一份缓存和线程池，相册页和图片页之间切换不必重新解码
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Each entry is charged its byte count, so the limit of one eighth of the maximum heap
			// is counted in bytes.
			return value.getByteCount();
		}
	};
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		/** 在主线程调用，bitmap 可能为 null（文件读不出来） */
		void imageLoad(ImageView imageView, Bitmap bitmap, String sourcePath);
	}

	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath, final ImageCallback callback) {
		Bitmap cached = CACHE.get(sourcePath);
		if (cached != null) {
			callback.imageLoad(iv, cached, sourcePath);
			return;
		}
		// 加载期间先显示默认图，避免复用的格子显示上一张图
		iv.setImageResource(R.drawable.default_img);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (!TextUtils.isEmpty(thumbPath)) {
					bitmap = decode(thumbPath);
				}
				if (bitmap == null) {
					bitmap = decode(sourcePath);
				}
				// A failed decode is not cached, so the next displayBmp for this path reads the
				// files again.
				if (bitmap != null) {
					CACHE.put(sourcePath, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(iv, result, sourcePath);
					}
				});
			}
		});
	}

	/** 按 2 的幂缩小，直到两边都不超过 MAX_SIZE */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds pass fills outWidth and outHeight without allocating pixels; a file that
		// cannot be read leaves them non-positive.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Example: a 1000x600 image goes 1 -> 2 (500x300, still too wide) -> 4, so it is decoded
		// at about 250x150.
		int sample = 1;
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
