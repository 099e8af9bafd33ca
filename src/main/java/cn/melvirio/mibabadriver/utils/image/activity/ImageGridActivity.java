/*
 * Lets the user tick pictures from one bucket in a three-column grid, with at most count picks.
 * ImageGridAdapter receives the list, the limit and mHandler, and its map's values are read as the
 * chosen paths. The title-bar menu copies those paths into the shared static Bimp.drr, then
 * returns RESULT_OK to AlbumActivity and closes.
 */
package cn.melvirio.mibabadriver.utils.image.activity;

import an.melvirio.appoaframework.activity.BaseActivity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.inter.TitleBarInterface;
import cn.melvirio.mibabadriver.utils.AppUtils;
import cn.melvirio.mibabadriver.utils.ToastUtils;
import cn.melvirio.mibabadriver.utils.image.adapter.ImageGridAdapter;
import cn.melvirio.mibabadriver.utils.image.bean.ImageItem;
import cn.melvirio.mibabadriver.utils.image.utils.AlbumHelper;
import cn.melvirio.mibabadriver.utils.image.utils.Bimp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ImageGridActivity extends BaseActivity implements TitleBarInterface, AdapterView.OnItemClickListener {
	private GridView gv_album;
	private AlbumHelper helper;
	private ImageGridAdapter adapter;
	private List<ImageItem> dataList;
	private int count;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_album);
	}

	@Override
	public void initViews() {
		count = getIntent().getIntExtra("COUNT", -1);
		// This is an unchecked cast of the list that AlbumActivity put under imagelist.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		AppUtils.initTitleBar(mActivity, true, "选择图片", "完成", true, this);
		gv_album = (GridView) findViewById(R.id.gv_album);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
	}

	@Override
	public void initData() {
		// With count at -1 (no COUNT extra), the test drr.size() < -1 in clickMenu is never true,
		// so nothing is added.
		adapter = new ImageGridAdapter(mActivity, dataList, mHandler, count);
		gv_album.setAdapter(adapter);
		gv_album.setNumColumns(3);
		gv_album.setSelector(getResources().getDrawable(android.R.color.transparent));
		gv_album.setOnItemClickListener(this);
	}

	@Override
	public void clickMenu() {
		ArrayList<String> list = new ArrayList<String>();
		Collection<String> c = adapter.map.values();
		Iterator<String> it = c.iterator();
		for (; it.hasNext();) {
			list.add(it.next());
		}
		// Paths are added only while Bimp.drr holds fewer than count, so earlier picks count
		// toward the limit. For example, with count 9 and 7 paths already in drr, only the first 2
		// new paths are kept. A path already in drr is not added again.
		for (int i = 0; i < list.size(); i++) {
			if (Bimp.drr.size() < count && !Bimp.drr.contains(list.get(i))) {
				Bimp.drr.add(list.get(i));
			}
		}
		// The result intent is empty, so the picks reach the caller only through the static
		// Bimp.drr.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap only redraws the grid, so each cell shows the adapter's current state.
		adapter.notifyDataSetChanged();
	}

	/**
	 * It is created on the thread that builds the activity, so handleMessage runs there and can
	 * show the toast, and message 0 reports the limit.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.showToast(mActivity, "最多选择" + count + "张图片");
				break;
			}
		}
	};

}
