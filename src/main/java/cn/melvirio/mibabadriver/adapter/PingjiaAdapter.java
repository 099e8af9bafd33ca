/*
 * Fills the evaluation list: each row shows the first user's avatar and nickname, the text, and a
 * nested grid of images. createViewHolder supplies the holder type that initItemView and
 * initItemData cast to, so the three must stay in step. initItemView looks up the views once per
 * holder, and initItemData fills them for a position.
 */
package cn.melvirio.mibabadriver.adapter;

import an.melvirio.appoaframework.adapter.BaseViewHolder;
import an.melvirio.appoaframework.adapter.MyBaseAdapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.PinjiaBean;
import cn.melvirio.mibabadriver.weight.CircleImageView;
import cn.melvirio.mibabadriver.weight.NoScrollGridView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PingjiaAdapter extends MyBaseAdapter<PinjiaBean> {

	/**
	 * Holds only the grid adapter made most recently, because each bind replaces it.
	 */
	private PingjiaImagAdapter pingjiaImagAdapter;

	public PingjiaAdapter(Context ctx, List<PinjiaBean> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new EvaluateViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder vh, View convertView) {
		EvaluateViewHolder holder=(EvaluateViewHolder) vh;
		holder.iv_eva_img=(CircleImageView) convertView.findViewById(R.id.iv_eva_img);
		holder.tv_eva_content=(TextView) convertView.findViewById(R.id.tv_eva_content);
		holder.tv_eva_name=(TextView) convertView.findViewById(R.id.tv_eva_name);
		holder.gv_eva_image=(NoScrollGridView) convertView.findViewById(R.id.gv_eva_image);
	}

	@Override
	public void initItemData(BaseViewHolder vh, int position) {
		// user_info must have at least one entry; an empty list makes get(0) throw.
		PinjiaBean pinjiaBean=datas.get(position);
		EvaluateViewHolder holder=(EvaluateViewHolder) vh;
		ImageLoader.getInstance().displayImage(pinjiaBean.user_info.get(0).avatar, holder.iv_eva_img);
		holder.tv_eva_name.setText(pinjiaBean.user_info.get(0).nick_name);
		holder.tv_eva_content.setText(pinjiaBean.content);
		// A fresh grid adapter per bind keeps a row's images from showing another row's list.
		pingjiaImagAdapter=new PingjiaImagAdapter(ctx, pinjiaBean.img_url);
		holder.gv_eva_image.setAdapter(pingjiaImagAdapter);
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.item_evaluate, null);
	}

	class EvaluateViewHolder extends BaseViewHolder {
		public CircleImageView iv_eva_img;// 头像
		public TextView tv_eva_name;// 姓名
		public TextView tv_eva_content;// 评价文字
		public NoScrollGridView gv_eva_image;// 图片
	}

}
