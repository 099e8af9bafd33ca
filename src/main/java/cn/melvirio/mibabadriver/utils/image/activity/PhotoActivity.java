/*
 * Shows images full screen in a swipeable pager, read from the static lists in Bimp. TYPE picks
 * the source: 0 shows local bitmaps from Bimp.bmp with a title-bar menu that deletes, 1 and 3 load
 * URLs from Bimp.url through ImageLoader, and any other value shows no pages. PAGE sets the
 * starting page, onPageSelected keeps count on the current page, and a counter shows position plus
 * one over Bimp.max.
 */
package cn.melvirio.mibabadriver.utils.image.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.inter.TitleBarInterface;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.image.adapter.PhotoAdapter;
import cn.melvirio.mibabadriver.utils.image.utils.Bimp;
import cn.melvirio.mibabadriver.utils.image.view.PhotoView;
import cn.melvirio.mibabadriver.utils.image.view.ViewPagerFixed;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity implements TitleBarInterface, ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPagerFixed vp_photo;
	private TextView tv_photo_ok;
	private TextView tv_photo_page;

	private PhotoAdapter imageAdapter;
	private List<PhotoView> photoList;

	private int type;
	private int page;
	/**
	 * This starts at 0, changes only in onPageSelected, and is the index that clickMenu deletes.
	 */
	private int count;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_photo);
	}

	@Override
	public void initViews() {
		type = getIntent().getIntExtra("TYPE", -1);
		page = getIntent().getIntExtra("PAGE", 0);
		vp_photo = (ViewPagerFixed) findViewById(R.id.vp_photo);
		tv_photo_ok = (TextView) findViewById(R.id.tv_photo_ok);
		tv_photo_page = (TextView) findViewById(R.id.tv_photo_page);
	}

	@Override
	public void initData() {
		photoList = new ArrayList<PhotoView>();
		switch (type) {
		case 0:
			AppUtils.initTitleBar(mActivity, true, "预览", R.drawable.delete_black, this);
			tv_photo_ok.setVisibility(View.GONE);
			tv_photo_ok.setOnClickListener(this);
			// The loop leaves out the last entry of Bimp.bmp; after clickMenu deletes the final
			// preview, that entry is the add_img bitmap and nothing else remains. This case does
			// not set Bimp.max.
			for (int i = 0; i < Bimp.bmp.size() - 1; i++) {
				PhotoView photo = new PhotoView(mActivity);
				photo.setBackgroundColor(Color.BLACK);
				photo.setImageBitmap(Bimp.bmp.get(i));
				photo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				photoList.add(photo);
			}
			break;
		case 1:
			AppUtils.initTitleBar(mActivity, true, "预览", -1, this);
			tv_photo_ok.setVisibility(View.GONE);
			// All but the last URL are shown and counted, so 5 URLs give 4 pages and the counter
			// starts at 1/4.
			Bimp.max = Bimp.url.size() - 1;
			for (int i = 0; i < Bimp.url.size() - 1; i++) {
				PhotoView photo = new PhotoView(mActivity);
				photo.setBackgroundColor(Color.BLACK);
				// ImageLoader must be initialized before this runs, and the image loads into the
				// view asynchronously.
				ImageLoader.getInstance().displayImage(Bimp.url.get(i), photo,
						AppUtils.getDisplayImageOptions(R.drawable.default_img));
				photo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				photoList.add(photo);
			}
			break;
		case 3:
			AppUtils.initTitleBar(mActivity, true, "预览", -1, this);
			tv_photo_ok.setVisibility(View.GONE);
			// Every URL is shown here, so 5 URLs give 5 pages and 1/5.
			Bimp.max = Bimp.url.size();
			for (int i = 0; i < Bimp.url.size(); i++) {
				PhotoView photo = new PhotoView(mActivity);
				photo.setBackgroundColor(Color.BLACK);
				ImageLoader.getInstance().displayImage(Bimp.url.get(i), photo,
						AppUtils.getDisplayImageOptions(R.drawable.default_img));
				photo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				photoList.add(photo);
			}
			break;
		default:
			break;
		}
		imageAdapter = new PhotoAdapter(photoList);
		vp_photo.setAdapter(imageAdapter);
		vp_photo.setOnPageChangeListener(this);
		// ViewPager clamps a page that is out of range, but the counter below uses page as it was
		// passed.
		vp_photo.setCurrentItem(page);
		tv_photo_page.setText((page + 1) + "/" + Bimp.max);
	}

	@Override
	public void clickMenu() {
		if (type == 0) {
			if (photoList.size() == 1) {
				Bimp.clear();
				// Deleting the only preview resets Bimp, leaves add_img as its sole bitmap and
				// returns RESULT_OK.
				Bimp.bmp.add(BitmapFactory.decodeResource(getResources(), R.drawable.add_img));
				setResult(RESULT_OK, new Intent());
				finish();
			} else if (photoList.size() > 1) {
				// Removing the same index from Bimp and photoList keeps the pages aligned with
				// Bimp's entries.
				Bimp.remove(count);
				photoList.remove(count);
				imageAdapter.setListViews(photoList);
				// Detaching and reattaching the adapter makes the pager drop its cached pages and
				// rebuild them from the shortened list.
				vp_photo.setAdapter(null);
				vp_photo.setAdapter(imageAdapter);
				// When the deleted page was the last one, the selection steps back: with 3
				// previews, deleting index 2 leaves 2 and selects index 1. Otherwise index count
				// now shows the next photo.
				if (count == photoList.size()) {
					vp_photo.setCurrentItem(count - 1);
				} else {
					vp_photo.setCurrentItem(count);
				}
				tv_photo_page.setText((vp_photo.getCurrentItem() + 1) + "/" + Bimp.max);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		count = position;
		tv_photo_page.setText((count + 1) + "/" + Bimp.max);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_photo_ok:
			// Clears the shared URL list and count before returning, so a later preview does not
			// show stale URLs.
			Bimp.url.clear();
			Bimp.max = 0;
			setResult(RESULT_OK, new Intent());
			finish();
			break;

		default:
			break;
		}
	}
}
