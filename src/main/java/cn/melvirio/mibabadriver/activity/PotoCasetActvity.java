/*
 * Lets the user take a photo or pick one from the gallery through PotoCast1, then hands the chosen
 * image to PotoCast1.startPhotoZoom. onActivityResult first handles the capture or pick result.
 * For a later result with request code 9989, it turns the data into a string with
 * PotoCast1.sentPicToNext, returns it to the caller under "base64Photo" with result code 119, and
 * finishes.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.PotoCast1;

import java.io.File;

public class PotoCasetActvity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static and public, so the last returned string stays readable from other classes after this
	 * activity finishes.
	 */
	public static String base64Photo="";
	private TextView tv_camera_pic;
	private TextView tv_native_pic;
	private TextView tv_cancel;

	private ImageView logo;

	private final int IMAGE_REQUEST_CODE1 = 0x10;
	private final int CAPTURE_REQUEST_CODE1 = 0x20;
	private final int CUT_IMAGE_REQUEST_CODE = 7;
	public File tempFile;
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_select_picture);
	}

	@Override
	public void initViews() {
		AtyUtils.initTitleBar(mActivity, true, "上传图片", "", false, null);
		
		tv_camera_pic = (TextView) findViewById(R.id.tv_camera_pic);
		tv_native_pic = (TextView) findViewById(R.id.tv_native_pic);
		logo = (ImageView) findViewById(R.id.logo);
		tempFile=new File(Environment.getExternalStorageDirectory(),MyUtils.getRandomName());
		tv_camera_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PotoCast1.getCaptrueImage(mActivity, CAPTURE_REQUEST_CODE1);
			}
			
		});
		tv_native_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PotoCast1.getNativeImage(mActivity, IMAGE_REQUEST_CODE1);
			}
			
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a gallery result, its Uri goes to the crop step; when no result Intent comes back,
		// nothing happens.
		if (requestCode == IMAGE_REQUEST_CODE1) {
			if (data == null) {
				return;
			}
			if (data != null) {
				Uri uri = data.getData();
				PotoCast1.startPhotoZoom(mActivity, uri);
			}
		} else if (requestCode == CAPTURE_REQUEST_CODE1) {
			// The camera result is read from PotoCast1.tempFile, not from data; if that file does
			// not exist, nothing happens.
			if(PotoCast1.tempFile.exists()){
				Uri uri = Uri.fromFile(PotoCast1.tempFile);
				PotoCast1.startPhotoZoom(mActivity, uri);
			}
		} else if (requestCode == 9989) {
			// Only a result that carries data produces output; the string is both kept in the
			// static field and put in the returned Intent before the activity closes.
			if (data != null) {
				base64Photo=PotoCast1.sentPicToNext(mActivity, null, data);
				Intent intent=new Intent();
				intent.putExtra("base64Photo", base64Photo);
				setResult(119,intent);
				finish();
			}
		}
	}
}
