/*
 * Callbacks for a pull-to-refresh list: pull down to refresh, pull up for more, last item reached,
 * and a row tapped.
 */
package cn.melvirio.mibabadriver.inter;

import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public interface RefreshInterface {

	void onRefresh(PullToRefreshBase refreshView);
	
	void onLoadMore(PullToRefreshBase refreshView);
	
	void onLastItem();
	
	void onClickItem(AdapterView<?> parent, View view, int position, long id);
}
