/*
 * Generic ListView adapter. For each row, getView gets a holder from ZmHolder.get with the
 * subclass's layout, has the subclass bind the item through init, and returns the holder's view.
 */
package cn.melvirio.mibabadriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类给出条目布局 setLayout()，在 init 里用 ZmHolder 绑定一条数据。
 * setList 只替换数据，刷新由调用方 notifyDataSetChanged；list 为 null 时按空列表处理。
 */
public abstract class ZmAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> list;
	private LayoutInflater inflater;

	public ZmAdapter(Context mContext, List<T> list) {
		this.mContext = mContext;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		// The list view asks only for positions below getCount, so this is not reached when the
		// list is null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Whether convertView is reused is decided inside ZmHolder.get; setLayout is called again
		// for every row.
		ZmHolder holder = ZmHolder.get(mContext, inflater, convertView, parent, setLayout(), position);
		init(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void init(ZmHolder holder, T item);

	public abstract int setLayout();
}
