/*
 * Binds each order row: an icon picked from flag and type4, then a branch on status that sets the
 * time label, the price line, and up to three buttons plus a print button. Button clicks are not
 * handled here; they go to one OnClickOrderListListener as an int action code with the order. The
 * codes are 1 reject, 2 accept, 3 from the status-2 confirm button, 4 dispatch request, 5 from the
 * status-3 confirm button, 6 sign and 7 evaluate, with 99 for print. The chat button instead
 * starts ChatActivity directly. The listener is read at bind time and again at click time, so it
 * should be set before the list is bound.
 */
package cn.melvirio.mibabadriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.bean.Order;
import cn.melvirio.mibabadriver.bean.Order.DataBean;
import cn.melvirio.mibabadriver.bean.Order.DataBean.UserInfoBean;
import cn.melvirio.mibabadriver.hxchat.activity.ChatActivity;
import cn.melvirio.mibabadriver.utils.AtyUtils;

import java.util.List;

public class OrderListAdapter extends ZmAdapter<Order.DataBean> {

	/**
	 * Labels for the status badge, indexed directly by status; a status outside 0..6 makes the
	 * lookup in init throw ArrayIndexOutOfBoundsException.
	 */
	private String[] states;
	private OnClickOrderListListener onClickOrderListListener;

	public OrderListAdapter(Context mContext, List<Order.DataBean> itemList) {
		super(mContext, itemList);
		states = new String[] { "全部", "未处理", "已接单", "已接货", "已送达", "已签收", "已完成" };
	}

	@Override
	public void setList(List<DataBean> itemList) {
		// Refreshes the rows immediately, so callers don't need a separate notify after replacing
		// the data.
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final DataBean t) {
		ImageView iv_order_type = zmHolder.getView(R.id.iv_order_type);
		TextView tv_order_no = zmHolder.getView(R.id.tv_order_no);
		TextView tv_order_time = zmHolder.getView(R.id.tv_order_time);
		TextView tv_order_state = zmHolder.getView(R.id.tv_order_state);
		TextView tv_order_start = zmHolder.getView(R.id.tv_order_start);
		TextView tv_order_end = zmHolder.getView(R.id.tv_order_end);
		TextView tv_order_goods = zmHolder.getView(R.id.tv_order_goods);
		TextView tv_order_distance = zmHolder.getView(R.id.tv_order_distance);
		TextView tv_order_price = zmHolder.getView(R.id.tv_order_price);
		TextView tv_order_paytype = zmHolder.getView(R.id.tv_order_paytype);
		TextView tv_order_btn1 = zmHolder.getView(R.id.tv_order_btn1);
		TextView tv_order_btn2 = zmHolder.getView(R.id.tv_order_btn2);
		TextView tv_order_btn3 = zmHolder.getView(R.id.tv_order_btn3);
		TextView tv_print_order = zmHolder.getView(R.id.tv_print_order);
		if (t != null) {
			// flag 1 uses one of two icons depending on type4; other flag values leave the image
			// as it was.
			switch (t.flag) {
			case 1:
				if (t.type4 == 1) {
					iv_order_type.setImageResource(R.drawable.order_pai_song_big);
				} else {
					iv_order_type.setImageResource(R.drawable.order_pai_song);
				}
				break;
			case 2:
				iv_order_type.setImageResource(R.drawable.order_yu_yue);
				break;
			case 3:
				iv_order_type.setImageResource(R.drawable.order_qiang_dan);
				break;
			}

			// The print listener is attached only when a listener exists at bind time; a listener
			// set later applies only to rows bound after it.
			if (onClickOrderListListener != null) {
				tv_print_order.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						printOrder(t);
					}
				});
			}

			// Shown by default; only status 1 hides it again below.
			tv_print_order.setVisibility(View.VISIBLE);
			switch (t.status) {
			case 1:
				tv_order_time.setText("下单时间：" + t.xd_time);
				// A fixed price (total_cost_diy) above zero wins over the estimate; for example,
				// total_cost_diy 0 with estimated_cost 120 shows the estimate line with 120.
				if (t.total_cost_diy > 0) {
					tv_order_price.setText("一口价：" + t.total_cost_diy + "元");
				} else {
					tv_order_price.setText("预估费用：" + t.estimated_cost + "元");
				}
				// Made visible first and then hidden for flag 3, so flag-3 orders get no reject
				// button while they are unprocessed.
				tv_order_btn1.setVisibility(View.VISIBLE);
				tv_print_order.setVisibility(View.GONE);
				if (t.flag == 3) {
					tv_order_btn1.setVisibility(View.GONE);
				} else {
					tv_order_btn1.setVisibility(View.VISIBLE);
				}
				tv_order_btn1.setText("拒单");
				tv_order_btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelOrder(t);
					}
				});

				// type4 1 orders hide the chat button here and also hide the goods and payment
				// lines at the end of init.
				if (t.type4 == 1) {
					tv_order_btn2.setVisibility(View.GONE);
				} else {
					tv_order_btn2.setVisibility(View.VISIBLE);
					tv_order_btn2.setText("交流");
					tv_order_btn2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toChat(t);
						}
					});
				}

				tv_order_btn3.setVisibility(View.VISIBLE);
				tv_order_btn3.setText("接单");
				// AtyUtils restyles the main action button; status 6 uses the normal style
				// instead.
				AtyUtils.setTextViewSelectedButton(mContext, tv_order_btn3);
				tv_order_btn3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						affirmOrder(t);
					}
				});
				tv_order_distance.setText("大约路程：" + t.estimated_total_distance + "公里");
				break;
			// The confirm button here sends action 3, not 2, so action codes do not match status
			// values.
			case 2:
				tv_order_time.setText("接单时间：" + t.jd_time);
				if (t.total_cost_diy > 0) {
					tv_order_price.setText("一口价：" + t.total_cost_diy + "元");
				} else {
					tv_order_price.setText("预估费用：" + t.estimated_cost + "元");
				}
				tv_order_btn1.setVisibility(View.VISIBLE);
				// With dispatch_status 1 only the label changes and the button takes no clicks.
				if (t.dispatch_status == 1) {
					tv_order_btn1.setText("已申请调度");
					tv_order_btn1.setOnClickListener(null);
				} else {
					tv_order_btn1.setText("申请调度");
					tv_order_btn1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toDispatch(t);
						}
					});
				}

				if (t.type4 == 1) {
					tv_order_btn2.setVisibility(View.GONE);
				} else {
					tv_order_btn2.setVisibility(View.VISIBLE);
					tv_order_btn2.setText("交流");
					tv_order_btn2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toChat(t);
						}
					});
				}

				tv_order_btn3.setVisibility(View.VISIBLE);
				tv_order_btn3.setText("确认接货");
				AtyUtils.setTextViewSelectedButton(mContext, tv_order_btn3);
				tv_order_btn3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toStart(t);
					}
				});
				tv_order_distance.setText("大约路程：" + t.estimated_total_distance + "公里");
				break;
			case 3:
				tv_order_time.setText("接货时间：" + t.jh_time);
				if (t.total_cost_diy > 0) {
					tv_order_price.setText("一口价：" + t.total_cost_diy + "元");
				} else {
					tv_order_price.setText("预估费用：" + t.estimated_cost + "元");
				}
				// Once goods are picked up, dispatch and rejection are no longer offered, so the
				// first button is hidden.
				tv_order_btn1.setVisibility(View.GONE);

				if (t.type4 == 1) {
					tv_order_btn2.setVisibility(View.GONE);
				} else {
					tv_order_btn2.setVisibility(View.VISIBLE);
					tv_order_btn2.setText("交流");
					tv_order_btn2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toChat(t);
						}
					});
				}

				tv_order_btn3.setVisibility(View.VISIBLE);
				tv_order_btn3.setText("确认送达");
				AtyUtils.setTextViewSelectedButton(mContext, tv_order_btn3);
				tv_order_btn3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toEnd(t);
					}
				});
				tv_order_distance.setText("大约路程：" + t.estimated_total_distance + "公里");
				break;
			// From status 4 on, the price falls back to the final total_cost and the distance
			// shows total_distance rather than the estimates.
			case 4:
				tv_order_time.setText("送达时间：" + t.sd_time);
				if (t.total_cost_diy > 0) {
					tv_order_price.setText("一口价：" + t.total_cost_diy + "元");
				} else {
					tv_order_price.setText("总费用：" + t.total_cost + "元");
				}
				tv_order_btn1.setVisibility(View.GONE);
				tv_order_btn2.setVisibility(View.GONE);
				tv_order_btn3.setVisibility(View.VISIBLE);
				tv_order_btn3.setText("签收");
				AtyUtils.setTextViewSelectedButton(mContext, tv_order_btn3);
				tv_order_btn3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toSign(t);
					}
				});
				tv_order_distance.setText("全程：" + t.total_distance + "公里");
				break;
			case 5:
				tv_order_time.setText("签收时间：" + t.qs_time);
				if (t.total_cost_diy > 0) {
					tv_order_price.setText("一口价：" + t.total_cost_diy + "元");
				} else {
					tv_order_price.setText("总费用：" + t.total_cost + "元");
				}
				tv_order_btn1.setVisibility(View.GONE);
				tv_order_btn2.setVisibility(View.GONE);
				tv_order_btn3.setVisibility(View.VISIBLE);
				tv_order_btn3.setText("评价");
				AtyUtils.setTextViewSelectedButton(mContext, tv_order_btn3);
				tv_order_btn3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						evaluate(t);
					}
				});
				tv_order_distance.setText("全程：" + t.total_distance + "公里");
				break;
			case 6:
				tv_order_time.setText("完成时间：" + t.wc_time);
				if (t.total_cost_diy > 0) {
					tv_order_price.setText("一口价：" + t.total_cost_diy + "元");
				} else {
					tv_order_price.setText("总费用：" + t.total_cost + "元");
				}
				tv_order_btn1.setVisibility(View.GONE);
				tv_order_btn2.setVisibility(View.GONE);
				tv_order_btn3.setVisibility(View.VISIBLE);
				tv_order_btn3.setText("已评价");
				AtyUtils.setTextViewNormalButton(mContext, tv_order_btn3);
				// The empty listener replaces the evaluate handler, so tapping the finished label
				// does nothing.
				tv_order_btn3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				tv_order_distance.setText("全程：" + t.total_distance + "公里");
				break;
			}
			tv_order_no.setText("订单编号：" + t.no);
			// status 0 reaches here without matching a case, so it sets only the label and the
			// fields below.
			tv_order_state.setText(states[t.status]);
			tv_order_start.setText(t.address_z);
			tv_order_end.setText(t.address_x);

			if (t.type4 == 1) {
				tv_order_goods.setVisibility(View.GONE);
				tv_order_paytype.setVisibility(View.GONE);
			} else {
				tv_order_goods.setVisibility(View.VISIBLE);
				// Joins name, weight, volume and length into one line; null fields appear as the
				// text null.
				tv_order_goods.setText(t.cargo_name + "/" + t.cargo_weight + "吨  " + t.cargo_volume + "方  " + t.cargo_length + "米");
				tv_order_paytype.setVisibility(View.VISIBLE);
				// Payment codes other than 1 to 4 leave the payment text as it was.
				switch (t.order_poclear) {
				case 1:
					tv_order_paytype.setText("支付方式：现付");
					break;
				case 2:
					tv_order_paytype.setText("支付方式：到付");
					break;
				case 3:
					tv_order_paytype.setText("支付方式：月结");
					break;
				case 4:
					tv_order_paytype.setText("支付方式：线上支付");
					break;
				}
			}
		}
	}

	@Override
	public int setLayout() {
		return R.layout.item_order;
	}

	/**
	 * Each action helper below does nothing when no listener is set, so taps are silently dropped.
	 */
	private void cancelOrder(DataBean t) {
		if (onClickOrderListListener != null) {
			onClickOrderListListener.onClickOrderList(1, t);
		}
	}

	private void affirmOrder(DataBean t) {
		if (onClickOrderListListener != null) {
			onClickOrderListListener.onClickOrderList(2, t);
		}
	}

	/**
	 * The chat target is the order owner's hx_username. Without user_info, or with an empty
	 * username, no screen opens.
	 */
	private void toChat(DataBean t) {
		if (t != null) {
			UserInfoBean user_info = t.user_info;
			if (user_info != null) {
				String hx_username = user_info.hx_username;
				String nickName = user_info.nick_name;
				if (TextUtils.isEmpty(nickName)) {
					// Falls back to a fixed prefix plus the owner id when no nickname is set.
					nickName = "货主" + user_info.id;
				}
				if (!TextUtils.isEmpty(hx_username)) {
					mContext.startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId", hx_username)
							.putExtra("nick", nickName));
				}
			}
		}
	}

	private void toStart(DataBean t) {
		if (onClickOrderListListener != null) {
			onClickOrderListListener.onClickOrderList(3, t);
		}
	}

	private void printOrder(DataBean t) {
		if (onClickOrderListListener != null) {
			onClickOrderListListener.onClickOrderList(99, t);
		}
	}

	private void toDispatch(DataBean t) {
		if (onClickOrderListListener != null) {
			onClickOrderListListener.onClickOrderList(4, t);
		}
	}

	private void toEnd(DataBean t) {
		if (onClickOrderListListener != null) {
			onClickOrderListListener.onClickOrderList(5, t);
		}
	}

	private void toSign(DataBean t) {
		if (onClickOrderListListener != null) {
			onClickOrderListListener.onClickOrderList(6, t);
		}
	}

	private void evaluate(DataBean t) {
		if (onClickOrderListListener != null) {
			onClickOrderListListener.onClickOrderList(7, t);
		}
	}

	/**
	 * type carries the action code; order is the row's item, never null because init only wires
	 * buttons for non-null items.
	 */
	public interface OnClickOrderListListener {
		public void onClickOrderList(int type, Order.DataBean order);
	}

	public void setOnClickOrderListListener(OnClickOrderListListener onClickOrderListListener) {
		this.onClickOrderListListener = onClickOrderListListener;
	}
}
