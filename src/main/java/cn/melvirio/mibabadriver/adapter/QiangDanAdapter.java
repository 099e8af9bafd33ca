/*
 * Fills one list row per order from a list of OrderBean.DataBean, turning numeric status, payment
 * and flag codes into labels and icons. getView inflates the row layout only when no recycled view
 * is passed in. It keeps the row's child views in a ViewHolder stored as the view's tag. Each
 * row's refuse, conversation and accept buttons carry the row position as their tag and share one
 * click listener set through setOnClickListener, so that listener reads the tag to find which
 * order was tapped.
 */
package cn.melvirio.mibabadriver.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.OrderBean;

import java.util.List;

public class QiangDanAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list reference is kept as passed, not copied, so later changes to it show after
     * notifyDataSetChanged; getCount and getView both index into it.
     */
    private List<OrderBean.DataBean> datas;
    /**
     * Shared by the three buttons of every row; null until setOnClickListener is called.
     */
    private View.OnClickListener onClickListener;

    public QiangDanAdapter(Context context, List<OrderBean.DataBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list given to the constructor makes this throw.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row brings its holder back through the tag, so the findViewById lookups run
        // once per inflated row rather than on every bind.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_receive_order_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderBean.DataBean dataBean = datas.get(position);


        // pv_time is appended as-is, so a null value prints as "null".
        holder.tv_order_time.setText("用车时间: " + dataBean.pv_time);

        int orderStatus = dataBean.status;// 订单状态
        // Only statuses 1 to 6 set a label. Any other value leaves the text from the order this
        // recycled row showed before.
        if (1 == orderStatus) {
            holder.tv_order_state.setText("待接单");
        } else if (2 == orderStatus) {
            holder.tv_order_state.setText("已接单");
        } else if (3 == orderStatus) {
            holder.tv_order_state.setText("已接货");
        } else if (4 == orderStatus) {
            holder.tv_order_state.setText("已送达");
        } else if (5 == orderStatus) {
            holder.tv_order_state.setText("已签收");
        } else if (6 == orderStatus) {
            holder.tv_order_state.setText("已完成");
        }

        // Html.fromHtml renders the green 装 label in colour and the loading address after it as
        // text; the next line does the same for the unloading address with a red 卸 label.
        holder.tv_zhuang_location.setText(Html.fromHtml("<font color='#6CBA33'>装 </font>" + dataBean.address_z));

        holder.tv_xie_location.setText(Html.fromHtml("<font color='#E54C47'>卸 </font>" + dataBean.address_x));

        // Example: cargo_name "钢材", weight 2.5, volume 10.0 and length 4.2 give "钢材/2.5吨  10.0方
        // 4.2米"; doubles always print with a decimal, so a weight of 2 shows as 2.0.
        holder.tv_goods_descripion.setText(dataBean.cargo_name + "/" + dataBean.cargo_weight + "吨" + "  " + dataBean.cargo_volume + "方" + "  " + dataBean.cargo_length + "米");
        holder.tv_total_distance.setText("预计全程: " + dataBean.total_distance);


        // A positive fixed price wins: total_cost_diy 150.0 shows "一口价: 150.0" in orange, while 0
        // or less falls back to "预估费用:" with total_cost.
        if (dataBean.total_cost_diy > 0) {
            holder.tv_yunfei.setText(Html.fromHtml("一口价: <font color='#FF6600'>" + dataBean.total_cost_diy + "</font>"));
        } else {
            holder.tv_yunfei.setText(Html.fromHtml("预估费用: <font color='#FF6600'>" + dataBean.total_cost + "</font>"));
        }
        // Codes outside 1 to 4 set no text, so a recycled row keeps the payment label of the order
        // it showed before.
        switch (dataBean.order_poclear) {
            case 1:
                holder.tv_pay_way.setText("现付");
                break;
            case 2:
                holder.tv_pay_way.setText("到付");
                break;
            case 3:
                holder.tv_pay_way.setText("月结");
                break;
            case 4:
                holder.tv_pay_way.setText("线上支付");
                break;
        }

        // flag picks the type icon and the refuse button's visibility. 1 and 2 show the button,
        // and 3 hides it with INVISIBLE, so it still takes up its space. Any other value changes
        // neither the icon nor the button.
        switch (dataBean.flag) {
            case 1:
                // Only for flag 1: type4 equal to 1 picks the large variant of the icon, any other
                // value the normal one.
                if (dataBean.type4 == 1) {
                    holder.iv_order_type.setImageResource(R.drawable.order_pai_song_big);
                } else {
                    holder.iv_order_type.setImageResource(R.drawable.order_pai_song);
                }
                holder.tv_refuse_order.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.iv_order_type.setImageResource(R.drawable.order_yu_yue);
                holder.tv_refuse_order.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.iv_order_type.setImageResource(R.drawable.order_qiang_dan);
                holder.tv_refuse_order.setVisibility(View.INVISIBLE);
                break;
        }


        //拒绝接单
        holder.tv_refuse_order.setTag(position);
        // Tags are set again on every bind because a recycled view would otherwise still carry the
        // position of its earlier row.
        holder.tv_refuse_order.setOnClickListener(onClickListener);
        //对话
        holder.tv_conversation.setTag(position);
        holder.tv_conversation.setOnClickListener(onClickListener);

        holder.tv_accept_order.setTag(position);
        // The accept button gets the same listener, so the listener must tell the three buttons
        // apart by view id.
        holder.tv_accept_order.setOnClickListener(onClickListener);
        return convertView;
    }


    /**
     * Holds the row's child views, found once by id in the constructor; the casts require those
     * ids to be a TextView or ImageView in layout_receive_order_item.
     */
    private class ViewHolder {


        private TextView tv_order_time;
        private TextView tv_order_state;
        private TextView tv_zhuang_location;
        private TextView tv_xie_location;
        private TextView tv_goods_descripion;
        private TextView tv_total_distance;
        private TextView tv_pay_way;
        private TextView tv_yunfei;

        private ImageView iv_order_type;
        private TextView tv_refuse_order;
        private TextView tv_conversation;
        private TextView tv_accept_order;

        public ViewHolder(View convertView) {
            tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
            tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
            tv_zhuang_location = (TextView) convertView.findViewById(R.id.tv_zhuang_location);
            tv_xie_location = (TextView) convertView.findViewById(R.id.tv_xie_location);
            tv_goods_descripion = (TextView) convertView.findViewById(R.id.tv_goods_descripion);
            tv_total_distance = (TextView) convertView.findViewById(R.id.tv_total_distance);
            tv_pay_way = (TextView) convertView.findViewById(R.id.tv_pay_way);
            tv_yunfei = (TextView) convertView.findViewById(R.id.tv_yunfei);

            iv_order_type = (ImageView) convertView.findViewById(R.id.iv_order_type);
            tv_refuse_order = (TextView) convertView.findViewById(R.id.tv_refuse_order);
            tv_conversation = (TextView) convertView.findViewById(R.id.tv_conversation);
            tv_accept_order = (TextView) convertView.findViewById(R.id.tv_accept_order);
        }

    }

    /**
     * getView attaches whatever listener this field holds at bind time, so set it before the list
     * is shown; rows bound earlier keep the old one until they are bound again.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
