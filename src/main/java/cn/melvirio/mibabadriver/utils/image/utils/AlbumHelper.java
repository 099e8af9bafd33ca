/*
 * Builds a list of photo albums from the device media store. One query maps image ids to thumbnail
 * paths; a second walks all images newest first and groups them by bucket id. The singleton keeps
 * the grouped result and reuses it until a refresh is asked for. init has to run before the first
 * getImagesBucketList, since both queries go through the stored ContentResolver.
 */
package cn.melvirio.mibabadriver.utils.image.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.melvirio.mibabadriver.utils.image.bean.ImageBucket;
import cn.melvirio.mibabadriver.utils.image.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取图片，按相册(bucket)分组。结果缓存到下次要求刷新为止。
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	private final Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (cr == null) {
			// Only the first context's resolver is kept; later calls change nothing.
			cr = context.getContentResolver();
		}
	}

	/**
	 * @param refresh true 时重新查询媒体库，否则返回上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list is returned each time, but the bucket objects in it are the cached ones until
		// the next rebuild creates fresh buckets.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	/** 缩略图表：image_id -> 缩略图路径 */
	private Map<String, String> getThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				// A repeated image id overwrites the earlier entry, so the last row for that id
				// wins.
				thumbnails.put(cur.getString(0), cur.getString(1));
			}
			cur.close();
		}
		return thumbnails;
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		Map<String, String> thumbnails = getThumbnails();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// 新图片在前
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(0);
				String bucketId = cur.getString(1);
				String path = cur.getString(2);
				String bucketName = cur.getString(3);
				if (path == null) {
					continue;
				}
				// Buckets enter the LinkedHashMap in the order their newest image appears: rows A
				// (bucket 1), B (bucket 2), C (bucket 1) give bucket 1 [A, C], then bucket 2 [B].
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					// ArrayList：AlbumActivity 把它当 Serializable 放进 Intent
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = path;
				// This is null when the image has no thumbnail row.
				item.thumbnailPath = thumbnails.get(id);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cur.close();
		}
		// Set even when the query returned no cursor, so an empty result stays cached until a
		// refresh.
		hasBuildImagesBucketList = true;
	}
}
