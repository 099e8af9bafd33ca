/*
 * Backs a city ListView with SortModel entries; each row shows the name and, for the first row of
 * a letter group, the group letter. getPositionForSection finds that first row by scanning for the
 * first entry whose upper-cased sort letter matches. A tap on the name reports the row position
 * and the name without a leading ★.
 */
package cn.melvirio.mibabadriver.weight.side;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;

import java.util.List;

/**
 * 按字母分组的城市列表。每组第一行上方显示组字母；行的点击由这里分发给 OnItemClickListener。
 */
public class SortAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		/** title 为城市名，热门城市去掉了名称前的 "★" */
		void onItemClick(int position, String title);
	}

	private LayoutInflater inflater;
	private List<SortModel> list;
	private OnItemClickListener onItemClickListener;

	public SortAdapter(Context context, List<SortModel> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** 换成新的数据（过滤或加载后）并刷新 */
	public void updateListView(List<SortModel> list) {
		// The adapter holds the caller's list, not a copy, so later changes to it show on the next
		// refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 某个分组字母第一次出现的位置，没有这个分组时返回 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// Each sortLetters must be non-empty. Example: for rows A, A, B, section 'A' gives 0
			// and 'B' gives 2.
			char first = list.get(i).sortLetters.toUpperCase().charAt(0);
			if (first == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sort_city, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_sort_catalog);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_sort_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SortModel model = list.get(position);
		// 本组的第一行显示组字母
		if (position == getPositionForSection(model.sortLetters.charAt(0))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.sortLetters);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(model.name);
		// A new listener is bound on each getView, so a reused row reports its current position
		// and model.
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					String title = model.name.startsWith("★") ? model.name.substring(1) : model.name;
					onItemClickListener.onItemClick(position, title);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}
}
