/*
 * Generic holder for list rows. get either inflates a new row and stores the holder as the row's
 * tag, or returns the holder already tagged on a recycled row with its position updated. getView
 * finds child views by id once and caches them, and the set methods use it and return the holder
 * so calls can be chained.
 */
package cn.melvirio.mibabadriver.adapter;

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

	/**
	 * Maps a view id to the child found for it; the map lives with the holder and is reused every
	 * time the row is rebound.
	 */
	private SparseArray<View> views;
	private Context mContext;
	private View convertView;
	private int position;

	private ZmHolder(Context context, LayoutInflater inflater, ViewGroup parent, int layout, int position) {
		views = new SparseArray<View>();
		this.mContext = context;
		this.position = position;
		// With attachToRoot false the row takes its layout params from parent but is not added to
		// it; the list adds the row itself.
		convertView = inflater.inflate(layout, parent, false);
		convertView.setTag(this);
	}

	/**
	 * A non-null convertView must be a row made here, because its tag is cast to ZmHolder.
	 */
	public static ZmHolder get(Context context, LayoutInflater inflater, View convertView, ViewGroup parent, int layout, int position) {
		if (convertView == null) {
			return new ZmHolder(context, inflater, parent, layout, position);
		}
		// A recycled holder takes the position it is bound to now.
		ZmHolder holder = (ZmHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	public <T extends View> T getView(int resId) {
		View view = views.get(resId);
		if (view == null) {
			view = convertView.findViewById(resId);
			views.put(resId, view);
		}
		// Unchecked cast: the type the caller assigns to must match the view or a
		// ClassCastException is thrown there. An id that is not found caches null, and that null
		// is looked up again on the next call.
		return (T) view;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}

	public ZmHolder setText(int resId, CharSequence text) {
		TextView textView = getView(resId);
		textView.setText(text);
		return this;
	}

	public ZmHolder setImageResource(int resId, int drawableId) {
		ImageView imageView = getView(resId);
		imageView.setImageResource(drawableId);
		return this;
	}

	public ZmHolder setImageBitmap(int resId, Bitmap bitmap) {
		ImageView imageView = getView(resId);
		imageView.setImageBitmap(bitmap);
		return this;
	}

	public ZmHolder setImageDrawable(int resId, Drawable drawable) {
		ImageView imageView = getView(resId);
		imageView.setImageDrawable(drawable);
		return this;
	}

}
