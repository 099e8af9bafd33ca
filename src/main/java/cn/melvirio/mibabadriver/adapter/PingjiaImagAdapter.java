/*
 * Backs the image grid inside each evaluation row: each cell loads the thumbnail path of one
 * Img_url entry through the shared ImageLoader. It follows the same holder cycle as
 * PingjiaAdapter: the holder is created, its image view is looked up once, then filled for each
 * position.
 */
package cn.melvirio.mibabadriver.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.PinjiaBean;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PingjiaImagAdapter  extends MyBaseAdapter<PinjiaBean.Img_url> {

	public PingjiaImagAdapter(Context ctx, List<PinjiaBean.Img_url> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new ImageViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		ImageViewHolder holder=(ImageViewHolder) vh;
		holder.image=(ImageView) convertView.findViewById(R.id.image);
	}

	@Override
	public void initItemData(BaseViewHolder vh, int position) {
		PinjiaBean.Img_url img_url=datas.get(position);
		ImageViewHolder holder=(ImageViewHolder) vh;
		// Only the thumbnail path is loaded, not a full-size image.
		ImageLoader.getInstance().displayImage(img_url.thumb_path, holder.image);
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.item_image_grid1, null);
	}

	class ImageViewHolder extends BaseViewHolder {
		public ImageView image;// 评价图片
	}
}
