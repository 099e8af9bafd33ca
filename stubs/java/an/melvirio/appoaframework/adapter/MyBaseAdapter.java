package an.melvirio.appoaframework.adapter;

// Stand-in for the maker's framework (an.melvirio.appoaframework): list adapter with a view holder.
// A new row is made by getItemView() + createViewHolder() + initItemView(); every row is bound by initItemData().

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context ctx;
	protected List<T> datas;

	public MyBaseAdapter(Context ctx, List<T> datas) {
		this.ctx = ctx;
		this.datas = datas;
	}

	public void setData(List<T> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder vh;
		if (convertView == null) {
			convertView = getItemView();
			vh = createViewHolder();
			initItemView(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (BaseViewHolder) convertView.getTag();
		}
		initItemData(vh, position);
		return convertView;
	}

	public abstract BaseViewHolder createViewHolder();

	public abstract void initItemView(BaseViewHolder vh, View convertView);

	public abstract void initItemData(BaseViewHolder vh, int position);

	public abstract View getItemView();
}
