/*
 * Popup that lets UserInfoActvity pick a photo from the camera or from stored images. Each option
 * hands the activity and a request code to PotoCast, then closes the popup. Showing dims the
 * activity to 0.7 alpha, and the dismiss listener resets it to 1.0.
 */
package cn.melvirio.mibabadriver.pop;

import an.melvirio.appoaframework.utils.MyUtils;

import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;
import cn.melvirio.mibabadriver.utils.PotoCast;

import java.io.File;

public class SelectPicPopwin {
	UserInfoActvity ctx;
	private PopupWindow popWindow;
	/**
	 * Camera and gallery get different codes (16 and 32), so the two kinds of result stay
	 * distinguishable.
	 */
	private final int IMAGE_REQUEST_CODE1 = 16;
	private final int CAPTURE_REQUEST_CODE1 = 32;
	public File tempFile;

	public SelectPicPopwin(UserInfoActvity context) {
		super();
		this.ctx = context;
		init();
		tempFile = new File(Environment.getExternalStorageDirectory(), MyUtils.getRandomName());

	}

	private void init() {

		View popwin = View.inflate(ctx, R.layout.popwin_selectpic, null);

		popWindow = MyUtils.getPopWindow(popwin);
		LinearLayout tv_selectphotocamera = (LinearLayout) popwin.findViewById(R.id.tv_selectphotocamera);
		LinearLayout tv_selectphotonative = (LinearLayout) popwin.findViewById(R.id.tv_selectphotonative);
		tv_selectphotocamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the camera flow before dismissing, so the dismiss listener's alpha reset
				// runs after the request is made.
				PotoCast.getCaptrueImage(ctx, CAPTURE_REQUEST_CODE1);
				popWindow.dismiss();
			}
		});
		tv_selectphotonative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PotoCast.getNativeImage(ctx, IMAGE_REQUEST_CODE1);
				popWindow.dismiss();
			}
		});
		// Resets alpha on any dismiss, including when the user picks neither option.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MyUtils.setBackAlpha(ctx, 1.0f);
			}
		});
		// Integer math with the multiply first: a 720-pixel window gives 6480 / 11 = 589 pixels.
		popWindow.setWidth(MyUtils.getWindowWidth(ctx) * 9 / 11);
	}

	/**
	 * Dims after showing. The dismiss listener from init undoes it.
	 */
	public void show(View v) {
		popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		MyUtils.setBackAlpha(ctx, 0.7f);
	}
}
