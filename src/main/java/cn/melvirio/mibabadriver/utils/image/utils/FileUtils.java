/*
 * Removes the temporary picture directory on external storage, depth-first.
 */
package cn.melvirio.mibabadriver.utils.image.utils;

import android.os.Environment;

import java.io.File;

/**
 * 选图过程中的临时图片目录。
 */
public class FileUtils {

	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/mibabadriver/temp/";

	/** 删除临时图片目录（连同其中的文件），目录不存在时什么也不做 */
	public static void deleteDir() {
		delete(new File(SDPATH));
	}

	private static void delete(File file) {
		if (!file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because File.delete cannot remove a non-empty directory; a
				// failed delete is not reported.
				delete(child);
			}
		}
		file.delete();
	}
}
