/*
 * Opens the evaluations screen from the 我的 tab and checks both of its pages: row counts, first-row
 * text, name, avatar and photo, and photo counts per row. Each page is a fragment whose arguments
 * carry a type, and list finds the matching page's pull-to-refresh list by that type rather than
 * by pager position. The second test enters through the received row, so the pager must start on
 * page 1. It then pages past the end, refreshes, and pulls offline to check that no loading dialog
 * stays up.
 */
package cn.melvirio.mibabadriver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.melvirio.mibabadriver.activity.MypingjiaActvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The evaluations the driver gave (我评货主) and received (货主评我). */
public class EvaluationListTest extends AppTest {

	@Test
	public void givenAndReceivedEvaluationsShowTextNameAvatarAndImages() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		click(openTab(home, 2), R.id.ll_me_driver);
		MypingjiaActvity evaluations = next(home, MypingjiaActvity.class);

		// given: the driver's 6 evaluated orders, newest first; order 1009 to 刘女士 with one photo
		final PullToRefreshListView given = list(evaluations, "1");
		waitFor("the given evaluations", () -> rowViews(given).size() == 6);
		assertRow(given, "货主很准时，装货顺利，合作愉快！", "刘女士", 0x9B59B6, 0x1ABC9C);
		assertEquals("沟通顺畅，结账及时。", text(rowViews(given).get(2), R.id.tv_eva_content));
		assertEquals(2, images(rowViews(given).get(2)));

		evaluations.findViewById(R.id.tv_winning_record_state_right).performClick(); // 货主评我
		assertEquals(1, ((ViewPager) evaluations.findViewById(R.id.vp_join_record)).getCurrentItem());
		final PullToRefreshListView received = list(evaluations, "2");
		waitFor("the received evaluations", () -> rowViews(received).size() == 4);
		assertRow(received, "师傅很准时，服务态度好！", "王先生", 0xE67E22, 0xF39C12);
		assertEquals("陈经理", text(rowViews(received).get(3), R.id.tv_eva_name));
		assertEquals(0, images(rowViews(received).get(3)));
	}

	@Test
	public void openedFromTheReceivedRowItShowsThatTabAndPagingStopsAtTheEnd() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		click(openTab(home, 2), R.id.ll_driver_me);
		MypingjiaActvity evaluations = next(home, MypingjiaActvity.class);
		assertEquals(1, ((ViewPager) evaluations.findViewById(R.id.vp_join_record)).getCurrentItem());
		assertTrue(((RadioButton) evaluations.findViewById(R.id.tv_winning_record_state_right)).isChecked());

		final PullToRefreshListView received = list(evaluations, "2");
		waitFor("the received evaluations", () -> rowViews(received).size() == 4);
		// The row count is rechecked after the toast, so an empty second page must add no rows.
		pull(received, true); // page 2 is empty
		waitForToast("已加载全部评价！");
		assertEquals(4, rowViews(received).size());
		pull(received, false);
		// The refresh reloads page 1 in place of the current rows, so the count returns to 4 once
		// it has ended, not 8.
		waitFor("page 1 afresh", () -> !received.isRefreshing() && rowViews(received).size() == 4);
		// offline the pull ends and its loading notice goes
		network(false);
		pull(received, false);
		waitFor("the pull to end", () -> !received.isRefreshing());
		// Every dialog shown so far is checked, since an earlier pull may also have shown a
		// ProgressDialog that must be gone by now.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	/** The list of the page whose fragment has the given type ("1" given, "2" received). */
	private PullToRefreshListView list(MypingjiaActvity evaluations, String type) {
		List<Fragment> pages = evaluations.getSupportFragmentManager().getFragments();
		for (Fragment f : pages)
			if (type.equals(f.getArguments().getString("type"))) return (PullToRefreshListView) f.getView().findViewById(R.id.ll_list);
		throw new AssertionError("no page of type " + type);
	}

	/** The first row as shown on screen: text, the other side's name, avatar and the single photo. */
	private void assertRow(PullToRefreshListView list, String content, String name, int avatar, int photo) throws Exception {
		final ListView lv = list.getRefreshableView();
		waitFor("the first row on screen", () -> lv.getChildCount() > 1);
		View row = row(list, 0);
		assertEquals(content, text(row, R.id.tv_eva_content));
		assertEquals(name, text(row, R.id.tv_eva_name));
		// Images load after the row is shown, so avatar and photo are waited for and matched
		// against the int values passed in; the photo only once the grid has its single cell.
		waitForImage((ImageView) row.findViewById(R.id.iv_eva_img), avatar);
		final GridView grid = (GridView) row.findViewById(R.id.gv_eva_image);
		waitFor("the photo cell", () -> grid.getChildCount() == 1);
		waitForImage((ImageView) grid.getChildAt(0).findViewById(R.id.image), photo);
	}

	/**
	 * Counts photos through the grid's adapter rather than its children, so photos not yet laid
	 * out still count; an evaluation with none gives 0.
	 */
	private static int images(View row) {
		return ((GridView) row.findViewById(R.id.gv_eva_image)).getAdapter().getCount();
	}
}
