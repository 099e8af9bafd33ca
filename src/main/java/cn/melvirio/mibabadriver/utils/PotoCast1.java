/*
 * Launches system activities to pick, capture or crop a photo and returns the cropped result as
 * Base64 text. Each startPhotoZoom call picks a new random file name for the crop output and
 * stores its Uri in the static uritempFile, replacing the previous one, so sentPicToNext reads
 * whichever crop was started last. The crop result comes back under the fixed request code 9989,
 * and the caller's onActivityResult must match it.
 */
package cn.melvirio.mibabadriver.utils;

import an.melvirio.appoaframework.utils.MyUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PotoCast1{
	/**
	 * Random name chosen once when the class loads; all camera captures reuse this file.
	 */
	public static File tempFile = new File(Environment.getExternalStorageDirectory(), MyUtils.getRandomName());
	private static Uri uritempFile;
	private Context ctx;
	public PotoCast1(Context ctx) {
	this.ctx = ctx;
	}
	public static void getNativeImage(Activity activity, int IMAGE_REQUEST_CODE) {
		Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(i, IMAGE_REQUEST_CODE);
	}
	public static void getCaptrueImage(Activity activity, int CAPTURE_REQUEST_CODE) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		activity.startActivityForResult(intent, CAPTURE_REQUEST_CODE);
	}
	public static void startPhotoZoom(Activity activity,Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// A fresh name per crop keeps earlier crop files from being overwritten.
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/"+MyUtils.getRandomName());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent,9989);
		}
	/**
	 * Returns the crop as Base64 PNG without touching imgview; a read failure gives an empty
	 * string and an encoding failure gives null.
	 */
	public static String sentPicToNext(Context ctx, ImageView imgview,Intent picdata) {
		String base64Photo="";
		try {
		InputStream in = ctx.getContentResolver().openInputStream(uritempFile);
		Bitmap avaBitmap = BitmapFactory.decodeStream(in);
		in.close();
		base64Photo = imgToBase64(avaBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return base64Photo;
	}
	/**
	 * Returns null on any exception; reading bytes after close works because closing a
	 * ByteArrayOutputStream has no effect.
	 */
	public static String imgToBase64(Bitmap bitmap)
	{
		ByteArrayOutputStream out = null;
		try
		{
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.flush();
			out.close();
			
			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.DEFAULT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				out.flush();
				out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
