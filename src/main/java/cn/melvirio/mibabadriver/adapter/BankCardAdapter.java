/*
 * Binds bank card entries into item_bankcard rows through ZmAdapter's holder. Each row gets an
 * alternating background, the bank logo loaded by Universal Image Loader, the card name, and the
 * card number's last four digits. When isDelete is set, each row shows a delete button that passes
 * its own entry to the registered listener. setDelete and setList both refresh every row.
 */
package cn.melvirio.mibabadriver.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.BankCard;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.weight.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BankCardAdapter extends ZmAdapter<BankCard.DataBean>{

	/**
	 * Decides whether rows show the delete button; set in the constructor and changed through
	 * setDelete.
	 */
	private boolean isDelete;
	private OnDeleteBankcardListener onDeleteBankcardListener;

	public BankCardAdapter(Context mContext, List<BankCard.DataBean> itemList, boolean isDelete) {
		super(mContext, itemList);
		this.isDelete = isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}
	
	@Override
	public void setList(List<BankCard.DataBean> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final BankCard.DataBean t) {
		LinearLayout ll_bankcard = zmHolder.getView(R.id.ll_bankcard);
		CircleImageView iv_bankcard_image = zmHolder.getView(R.id.iv_bankcard_image);
		TextView tv_bankcard_name = zmHolder.getView(R.id.tv_bankcard_name);
		TextView tv_bankcard_num = zmHolder.getView(R.id.tv_bankcard_num);
		TextView tv_bankcard_delete = zmHolder.getView(R.id.tv_bankcard_delete);
		// Even positions use bank_card_bg1 and odd ones bank_card_bg2, so neighbouring cards
		// differ.
		if (zmHolder.getPosition() % 2 == 0) {
			ll_bankcard.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bank_card_bg1));
		} else {
			ll_bankcard.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bank_card_bg2));
		}
		ImageLoader.getInstance().displayImage(t.bankinfo.img_path, iv_bankcard_image,
				AtyUtils.getDisplayImageOptions(R.drawable.default_img));
		tv_bankcard_name.setText(t.bankinfo_name);
		System.out.println(t.bankinfo_name);
		String str = "*******************";
		String no = t.no;
		// Empty numbers, or those of four characters or fewer, leave the number text untouched.
		if(!TextUtils.isEmpty(no) && no.length() > 4){
			str = str.substring(0 ,no.length()-4);
			str = str + no.substring(no.length() - 4);
			tv_bankcard_num.setText(str);
			// This text is the one finally shown: for "6222020012345678" it reads "尾号5678".
			tv_bankcard_num.setText("尾号" + no.substring(no.length() - 4, no.length()));
		}
		if(isDelete){
			tv_bankcard_delete.setVisibility(View.VISIBLE);
			// The click passes the entry bound to this row; with no listener registered, the click
			// does nothing.
			tv_bankcard_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(onDeleteBankcardListener != null){
						onDeleteBankcardListener.onDeleteBankcard(t);
					}
				}
			});
		} else {
			tv_bankcard_delete.setVisibility(View.GONE);
		}

	}

	@Override
	public int setLayout() {
		return R.layout.item_bankcard;
	}
	public void setOnDeleteBankcardListener(OnDeleteBankcardListener onDeleteBankcardListener) {
		this.onDeleteBankcardListener = onDeleteBankcardListener;
	}
	public interface OnDeleteBankcardListener{
		void onDeleteBankcard(BankCard.DataBean deleteBankcard);
	}
}
