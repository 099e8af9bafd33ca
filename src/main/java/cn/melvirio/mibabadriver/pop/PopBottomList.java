/*
 * Shows a full-window popup with a title, a tapped-row list of strings and a cancel button. Each
 * show call builds a fresh popup from the given title and list. A row tap passes the row's text
 * and index to the registered listener, then closes the popup. Tapping the blank area or cancel
 * also closes it.
 */
package cn.melvirio.mibabadriver.pop;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;

import java.util.List;

/** 底部弹出列表*/
public class PopBottomList implements View.OnClickListener{
	private Context mContext;
	private PopupWindow pop;
	private List<String> list;
	private String title;
	private OnClickListItemListener onClickListItemListener;
	
	public PopBottomList(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Rebuilds the whole view and PopupWindow on every call, so pop always reflects the latest
	 * title and list.
	 */
	private void initPop(String title,List<String> list){
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_bottom_list, null);
		view.findViewById(R.id.fl_bottom_list).setOnClickListener(this);
		TextView tv_bottom_title = (TextView) view.findViewById(R.id.tv_bottom_title);
		tv_bottom_title.setOnClickListener(this);
		tv_bottom_title.setText(title);
		view.findViewById(R.id.tv_bottom_cancel).setOnClickListener(this);
		ListView lv_bottom_list = (ListView) view.findViewById(R.id.lv_bottom_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,R.layout.item_text,list);
		lv_bottom_list.setAdapter(adapter);
		lv_bottom_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(onClickListItemListener != null){
					// Here list is this method's parameter, which hides the field, so the row text
					// comes from the list given to this show call.
					onClickListItemListener.onClickListItem(list.get(position), position);
				}
				dismiss();
			}
		});
		pop = MyUtils.getPopWindow(view);
		// Sized to the full window width and height rather than wrapping the content.
		pop.setWidth(MyUtils.getWindowWidth(mContext));
		pop.setHeight(MyUtils.getWindowHeight(mContext));
		
	}

	@Override
	public void onClick(View v) {
		// The blank-area case has no break and falls into cancel, so both dismiss. The title's id
		// has no case, so tapping the title does nothing.
		switch (v.getId()) {
		case R.id.fl_bottom_list:
			// 点击空白区域消失
		case R.id.tv_bottom_cancel:
			dismiss();
		default:
			break;
		}
	}
	
	
	/**
	 * Must be called before dismiss has any effect, since pop is only created here.
	 */
	public void show(View view,String title,List<String> list){
		initPop(title,list);
		if(pop != null){
			pop.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
	
	public void dismiss(){
		if(pop != null && pop.isShowing()){
			pop.dismiss();
		}
	}
	
	/**
	 * Optional. When it is null, row taps still close the popup.
	 */
	public void setOnClickListItemListener(OnClickListItemListener onClickListItemListener) {
		this.onClickListItemListener = onClickListItemListener;
	}
	public interface OnClickListItemListener{
		void onClickListItem(String result, int position);
	}

}
