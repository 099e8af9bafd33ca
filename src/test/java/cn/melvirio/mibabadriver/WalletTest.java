/*
 * Tests for the wallet summary and its flow list, using the service's flows 501 to 511. The
 * summary shows the balance, today's sum, the total, and the month, quarter and year sums; the
 * test reads the last three from Get04AccountFTJ because they depend on the date. The flow list
 * starts with today's flows only. Picking a start date widens it, the receipt and withdrawal check
 * boxes filter it, and pulling pages it. Tapping a row opens that flow's detail. After a failed
 * reload, no stale row may stay on screen. wallet() and flowList() reach these screens from the
 * home screen's third tab.
 */
package cn.melvirio.mibabadriver;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.melvirio.mibabadriver.activity.MyMoneyNewActvity;
import cn.melvirio.mibabadriver.activity.MyMoneyNewNextActvity;
import cn.melvirio.mibabadriver.activity.MyMoneybageActvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The wallet, its flow list and a flow's detail. */
public class WalletTest extends AppTest {

	/**
	 * The only flow dated today, so the list first shows this row alone.
	 */
	private static final String CASH = "订单运费收入（现付）"; // flow 509, today

	@Test
	public void walletShowsTheBalanceAndTheSumsOfTheFlows() throws Exception {
		final MyMoneybageActvity wallet = wallet();
		// 收款 501-509 make 2489.00, 提现 510-511 take 500.00; only 509 (180.00) is from today
		waitFor("the sums", () -> "1989.00(元)".equals(text(wallet, R.id.account_blance)));
		assertEquals("￥180.00", text(wallet, R.id.today_amount));
		// The total is shown in units of ten thousand yuan with two decimals: 2489 / 10000 =
		// 0.2489, which shows as 0.25.
		assertEquals("0.25(万元)", text(wallet, R.id.total_amount));
		// Taking the expected period sums from the same service call keeps these assertions true
		// on any date.
		JSONObject sums = data(post(API + "Get04AccountFTJ", "driver_id=1")); // month, quarter and year depend on today's date
		assertEquals(sums.getString("month_amount") + "(元)", text(wallet, R.id.month_amount));
		assertEquals(sums.getString("season_amount") + "(万元)", text(wallet, R.id.season_amount));
		assertEquals(sums.getString("year_amount") + "(万元)", text(wallet, R.id.year_amount));
		assertEquals("张师傅", text(wallet, R.id.tv_user_nikname));
		assertEquals(DRIVER, text(wallet, R.id.tv_user_id));
		waitForImage((ImageView) wallet.findViewById(R.id.touxiang), 0x2E86DE);
	}

	@Test
	public void flowsOfTheChosenDatesOpenTheirDetail() throws Exception {
		MyMoneyNewActvity flows = flowList();
		final PullToRefreshListView list = (PullToRefreshListView) flows.findViewById(R.id.ll_list);
		waitFor("today's receipt", () -> descriptions(list).equals(list(CASH)));

		// Only receipts are listed here; the month's withdrawal shows only under the withdrawals
		// box.
		pickDate(flows, R.id.tv_start, -30);
		waitFor("a month of receipts", () -> descriptions(list).size() == 5);
		assertEquals(list(CASH, "订单MB202400071007运费收入", "订单MB202400081008运费收入", "订单MB202400091009运费收入",
				"订单MB202400101010运费收入"), descriptions(list));

		// Taps index 2, the third row, order 1008, which the detail screen must show.
		tapRow(list, 2);
		final MyMoneyNewNextActvity detail = next(flows, MyMoneyNewNextActvity.class);
		waitFor("the detail", () -> "订单号：MB202400081008".equals(text(detail, R.id.tv_1)));
		assertEquals("订单MB202400081008运费收入", text(detail, R.id.tv_left_botm));
		assertEquals("货物类型：建材", text(detail, R.id.tv_2));
		assertEquals("起点-地址：许昌市魏都区七一路", text(detail, R.id.tv_3));
		assertEquals("终-地址：郑州市二七区大学路80号", text(detail, R.id.tv_4));
		assertEquals("规格：2.1吨/5.5方/1.2米/9件", text(detail, R.id.tv_5));
		assertEquals("增值服务：搬运60  保险20", text(detail, R.id.tv_6).trim());
		assertEquals("总费用：456", text(detail, R.id.tv_7));
		assertEquals("收到：456.00", text(detail, R.id.tv_tal));
	}

	@Test
	public void typeAndDatesShowTheirFlowsFromPageOneAndPagingStopsAtTheEnd() throws Exception {
		final MyMoneyNewActvity flows = flowList();
		final PullToRefreshListView list = (PullToRefreshListView) flows.findViewById(R.id.ll_list);
		waitFor("today's receipt", () -> descriptions(list).equals(list(CASH)));
		CheckBox receipts = (CheckBox) flows.findViewById(R.id.cb_one), withdrawals = (CheckBox) flows.findViewById(R.id.cb_two);

		// Checking withdrawals unchecks receipts and reloads today's flows, which include no
		// withdrawal.
		withdrawals.performClick(); // none today
		waitForToast("暂无明细！");
		assertFalse(receipts.isChecked());
		assertEquals(0, descriptions(list).size());
		// Checks the screen itself as well as the descriptions, so the earlier receipt row must be
		// gone.
		assertEquals("rows on screen", 0, rows(list)); // not today's receipt any more
		pickDate(flows, R.id.tv_start, -30);
		waitFor("the month's withdrawal alone", () -> descriptions(list).equals(list("提现到中国工商银行（尾号6789）")));
		receipts.performClick();
		assertFalse(withdrawals.isChecked());
		waitFor("the month's receipts alone", () -> descriptions(list).size() == 5 && descriptions(list).get(0).equals(CASH));

		// Asks for the next page; page 2 is empty, so the toast appears and the five rows stay.
		pull(list, true); // page 2 is empty
		waitForToast("已加载全部明细！");
		assertEquals(5, descriptions(list).size());
		pickDate(flows, R.id.tv_start, -60); // new dates start again from page 1
		waitFor("two months of receipts", () -> descriptions(list).size() == 6);
		// A refresh reloads page 1 and replaces the rows, so six rows remain, not twelve.
		pull(list, false);
		waitFor("page 1 afresh", () -> !list.isRefreshing());
		assertEquals(6, descriptions(list).size());
		assertEquals(6, rows(list));
	}

	@Test
	public void aDatePickThatFailsToLoadLeavesNoStaleRow() throws Exception {
		MyMoneyNewActvity flows = flowList();
		final PullToRefreshListView list = (PullToRefreshListView) flows.findViewById(R.id.ll_list);
		waitFor("today's receipt", () -> descriptions(list).equals(list(CASH)));
		// The post's parameters ask the test service to answer the next Get04AccountFList call
		// with status 500; the failure toast that follows confirms the load failed.
		post("http://api.example/__next", "method=Get04AccountFList&status=500&body=error");
		pickDate(flows, R.id.tv_start, -30);
		waitForToast("获取列表失败。");
		// The rows on screen must match the list's data, so no row from before the failed load
		// lingers.
		assertEquals("rows on screen", descriptions(list).size(), rows(list));
	}

	private MyMoneybageActvity wallet() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		click(openTab(home, 2), R.id.tv_yue);
		return next(home, MyMoneybageActvity.class);
	}

	private MyMoneyNewActvity flowList() throws Exception {
		MyMoneybageActvity wallet = wallet();
		click(wallet, R.id.tv_title_bar_menu); // 明细
		return next(wallet, MyMoneyNewActvity.class);
	}

	/** Taps the date field and sets the picker to today plus the given days. */
	private void pickDate(MyMoneyNewActvity flows, int field, int days) {
		// The click must show a DatePickerDialog as the latest dialog, or the cast fails.
		// Calendar.MONTH is 0-based like updateDate's month, so the values pass straight through.
		// Calendar.add rolls months and years over: January 15 minus 30 days gives December 16 of
		// the year before. Confirming with the positive button is what makes the screen reload.
		click(flows, field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Reads tv_left_botm from each row view, so it reflects what is on screen.
	 */
	private List<String> descriptions(PullToRefreshListView list) {
		List<String> l = new ArrayList<String>();
		for (View row : rowViews(list)) l.add(text(row, R.id.tv_left_botm));
		return l;
	}

	private static List<String> list(String... s) {
		return java.util.Arrays.asList(s);
	}
}
