/*
 * Static, process-wide state for the images being picked and uploaded: bitmaps, paths (drr),
 * upload strings and ids, urls and a max counter. remove drops the same index from bmp, drr and
 * upload. clear resets all of them except url. The two join methods build comma-separated strings,
 * but only when their lists agree in size. revitionImageSize decodes a file scaled down by a power
 * of two.
 */
package cn.melvirio.mibabadriver.utils.image.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
	
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static List<String> upload = new ArrayList<String>();
	public static List<String> uploadId = new ArrayList<String>();
	public static List<String> url = new ArrayList<String>();

	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels; it consumes the
		// stream, so a new stream is opened before the real decode.
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeStream(in, null, options);
		in.close();
        int i = 0;
        Bitmap bitmap = null;
        while (true) {
            // For example, 3000x2000 fails at i=0 (3000) and at i=1 (1500), then passes at i=2
            // (750x500), giving inSampleSize 4.
            if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
                in = new BufferedInputStream(new FileInputStream(new File(path)));
                options.inSampleSize = (int) Math.pow(2.0, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                break;
            }
            i += 1;
        }
        return bitmap;
    }
	
	public static String getBase64Str() {
		String imgStr = "";
		// Returns an empty string when nothing has been uploaded or when upload and drr differ in
		// size.
		if (upload.size() > 0 && upload.size() == drr.size()) {
			for (int i = 0; i < upload.size(); i++) {
				imgStr += upload.get(i) + ",";
			}
			// Drops the trailing comma; for example, ["a","b"] gives "a,b".
			imgStr = imgStr.substring(0, imgStr.length() - 1);
		}
		return imgStr;
	}
	
	public static String getUploadIds() {
		String ids="";
		// Same join, gated on uploadId matching upload in size.
		if (uploadId.size() > 0 && uploadId.size()==upload.size()) {
			for (int i = 0; i < uploadId.size(); i++) {
				ids+=uploadId.get(i)+",";
			}
			ids=ids.substring(0,ids.length()-1);
		}
		return ids;
	}

	/**
	 * Throws IndexOutOfBoundsException if bmp, drr or upload has no entry at position; uploadId
	 * and url are left unchanged.
	 */
	public static void remove(int position) {
		Bimp.max--;
		Bimp.bmp.remove(position);
		Bimp.drr.remove(position);
		Bimp.upload.remove(position);
	}

	public static void clear() {
		Bimp.max = 0;
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.upload.clear();
		Bimp.uploadId.clear();
		// After resetting the lists, it calls FileUtils.deleteDir.
		FileUtils.deleteDir();
	}
	
}
