/*
 * View holder for adapter rows. It inflates the row layout once and stores itself as the row
 * view's tag, so a recycled view returns the same holder. It caches findViewById results in a
 * SparseArray keyed by view id. Each setter looks its view up through getView and returns the
 * holder, so calls can be chained.
 */
package cn.melvirio.mibabadriver.utils.image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ZmHolder {
	
	private Context mContext;
	private View convertView;
	private int position;
	private SparseArray<View> views;
	
	private ZmHolder(Context mContext, LayoutInflater mInflater, ViewGroup parent, int layoutId, int position) {
		this.views = new SparseArray<View>();
		this.mContext = mContext;
		this.position = position;
		// Passing the parent with attachToRoot false applies the parent's layout params without
		// adding the view to it.
		this.convertView = mInflater.inflate(layoutId, parent, false);
		this.convertView.setTag(this);
	}

	public static ZmHolder get(Context mContext, LayoutInflater mInflater, View convertView, ViewGroup parent, int layoutId, int position) {
		// On reuse, layoutId and position are ignored and position keeps its creation value. The
		// tag must be a ZmHolder, or the cast throws ClassCastException.
		return convertView == null ? new ZmHolder(mContext, mInflater, parent, layoutId, position) : (ZmHolder) convertView.getTag();
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			// An id missing from the layout yields null; because SparseArray.get returns null for
			// a stored null too, the lookup simply repeats next time.
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}
	
	public View getConvertView() {
		return convertView;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Throws NullPointerException if the id is not in this row's layout.
	 */
	public ZmHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}
	
	public ZmHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}
	
	public ZmHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}
	
	public ZmHolder setImageDrawable(int viewId, Drawable drawable) {
		ImageView view = getView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}
}
