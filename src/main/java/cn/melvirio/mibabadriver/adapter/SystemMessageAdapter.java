/*
 * Binds one system message row through the generic list adapter. It fills the title, subtitle and
 * time, and sets a read-state label whose color depends on is_read.
 */
package cn.melvirio.mibabadriver.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.MessageBean;

import java.util.List;

/** 系统消息列表：标题、副标题、时间、已读状态（is_read 为 "1" 表示已读） */
public class SystemMessageAdapter extends ZmAdapter<MessageBean.DataBean> {

	public SystemMessageAdapter(Context mContext, List<MessageBean.DataBean> list) {
		super(mContext, list);
	}

	@Override
	public void init(ZmHolder holder, MessageBean.DataBean item) {
		holder.setText(R.id.tv_system_message_title, item.title)
				.setText(R.id.tv_system_message_sub_title, item.sub_title)
				.setText(R.id.tv_system_message_time, item.add_time);
		TextView tv_is_read = holder.getView(R.id.tv_system_message_is_read);
		// "1".equals is null-safe, so a missing is_read counts as unread. Any value other than
		// exactly "1", such as "0" or "true", shows the red unread label.
		if ("1".equals(item.is_read)) {
			tv_is_read.setText("已读");
			tv_is_read.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
		} else {
			tv_is_read.setText("未读");
			tv_is_read.setTextColor(ContextCompat.getColor(mContext, R.color.red));
		}
	}

	@Override
	public int setLayout() {
		return R.layout.item_system_message;
	}
}
