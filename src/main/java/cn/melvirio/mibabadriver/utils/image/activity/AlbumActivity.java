/*
 * Shows the device's image buckets from AlbumHelper in a two-column grid as the first step of
 * picking pictures. Tapping a bucket opens ImageGridActivity with that bucket's images and the
 * COUNT limit under request code 1. When that screen returns RESULT_OK, this one passes the same
 * result back to its own caller and closes. initViews must run before initData, which uses the
 * helper and grid it sets up.
 */
package cn.melvirio.mibabadriver.utils.image.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.image.adapter.ImageBucketAdapter;
import cn.melvirio.mibabadriver.utils.image.bean.ImageBucket;
import cn.melvirio.mibabadriver.utils.image.utils.AlbumHelper;

import java.io.Serializable;
import java.util.List;

public class AlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView gv_album;
	private AlbumHelper helper;
	/**
	 * Being public static, it outlives the activity, and each initViews call replaces it with a
	 * fresh decode of default_img.
	 */
	public static  Bitmap bimap ;
	private ImageBucketAdapter adapter;
	private List<ImageBucket> dataList;
	private int count;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_album);
	}

	@Override
	public void initViews() {
		// This is -1 when the caller gave no COUNT, and it is only passed on to the grid.
		count = getIntent().getIntExtra("COUNT", -1);
		AppUtils.initTitleBar(mActivity, true, "相册 ", "", false, null);
		gv_album = (GridView) findViewById(R.id.gv_album);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.default_img);
	}

	@Override
	public void initData() {
		dataList = helper.getImagesBucketList(false);
		adapter = new ImageBucketAdapter(mActivity, dataList);
		gv_album.setAdapter(adapter);
		gv_album.setNumColumns(2);
		gv_album.setSelector(getResources().getDrawable(android.R.color.transparent));
		gv_album.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mActivity, ImageGridActivity.class);
		intent.putExtra("COUNT", count);
		// The images travel as a Serializable extra, so the list and its entries must serialize.
		intent.putExtra("imagelist", (Serializable) dataList.get(position).imageList);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Forwarding the grid's intent unchanged sends the caller's result straight back,
				// while a cancelled grid leaves the album list open.
				setResult(RESULT_OK, data);
				finish();
				break;

			default:
				break;
			}
		}
	}

}
