/*
 * Adapts the shared Bimp.bmp bitmap list to an AdapterView, one cell per entry, reusing recycled
 * cells.
 */
package cn.melvirio.mibabadriver.utils.image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.utils.image.utils.Bimp;

/**
 * 已选图片的网格，数据直接取 Bimp.bmp（编辑时最后一张是“添加”图）。
 * Bimp.bmp 变化后由调用方 notifyDataSetChanged。
 */
public class GridAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reads the list size on each call, so the count follows Bimp.bmp once
		// notifyDataSetChanged runs.
		return Bimp.bmp.size();
	}

	@Override
	public Bitmap getItem(int position) {
		return Bimp.bmp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A cell is inflated only when no recycled view is given; a reused cell has its bitmap
			// overwritten below, so a stale image does not remain.
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// 查看模式下还没下载完或下载失败的图片是 null，显示为空白
		image.setImageBitmap(getItem(position));
		return convertView;
	}
}
