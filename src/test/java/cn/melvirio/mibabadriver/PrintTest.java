/*
 * Tests printing a shipping label from an order row. Before each test a temporary file is named in
 * the `hprt.output` system property, and the printed output is read from it; after each test the
 * property is cleared and the file deleted. `printScreen` opens the print screen for order 1005
 * and waits for its data. One test pairs a Bluetooth device and checks the label's lines, and the
 * other pairs none and expects an empty file.
 */
package cn.melvirio.mibabadriver;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.OrderListActivity;
import cn.melvirio.mibabadriver.activity.PrintOrderActivity;
import cn.melvirio.mibabadriver.app.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shipping label from an order row, printed on the paired label printer. */
public class PrintTest extends AppTest {

	private File label;

	@Before
	public void printerOutput() throws Exception {
		// A fresh temp file per test, so one test's output cannot show up in the next.
		label = File.createTempFile("label", ".txt");
		System.setProperty("hprt.output", label.getPath());
	}

	@After
	public void noPrinterOutput() {
		System.clearProperty("hprt.output");
		label.delete();
	}

	/** Opens the print screen from the print button of the row of order 1005 (已接货) in the 全部 tab. */
	private PrintOrderActivity printScreen() throws Exception {
		OrderListActivity a = orders(R.id.tv_orderlist_manager);
		PullToRefreshListView list = tab(a, 0);
		// Row 0 is 未处理, and its print button is hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_print_order).getVisibility()); // 未处理: no label yet
		View r = row(list, 4);
		assertEquals("订单编号：MB202400051005", text(r, R.id.tv_order_no));
		click(r, R.id.tv_print_order);
		final PrintOrderActivity p = next(a, PrintOrderActivity.class);
		waitFor("print data", new Callable<Boolean>() {
			public Boolean call() {
				return text(p, R.id.tv_order_no).equals("单号：MB202400051005");
			}
		});
		return p;
	}

	@Test
	public void theLabelGoesToThePairedPrinterWithTheOrderNumberAsBarcode() throws Exception {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Bonding one device with this address gives the app a paired printer, and the output's
		// header line names that address.
		shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:55")));
		// Clearing the cached support phone makes the screen fetch it, which the wait on `tv_tel`
		// then sees.
		MyApplication.kfPhone = null; // a new start of the app, the 我的 tab not opened
		PrintOrderActivity p = printScreen();
		waitFor("support phone", () -> text(p, R.id.tv_tel).equals("客服电话：4000000000"));
		assertEquals("发货地址：开封市龙亭区中山路", text(p, R.id.tv_senderadd));
		assertEquals("收货地址：郑州市金水区花园路与农业路交叉口", text(p, R.id.tv_xieadd));

		click(p, R.id.tv_print);
		// The file is read right after the click, so the label is already written when the click
		// returns.
		String printed = new String(Files.readAllBytes(label.toPath()), StandardCharsets.UTF_8);
		assertTrue(printed, printed.startsWith("; HPRT port Bluetooth,00:11:22:33:44:55"));
		assertTrue(printed, printed.contains("\nBARCODE 128 2 1 60 315 12 MB202400051005\n"));
		assertTrue(printed, printed.contains(" 单号：MB202400051005\n"));
		assertTrue(printed, printed.contains(" 收货地址：郑州市金水区花园路与农业路交叉口\n"));
		assertTrue(printed, printed.contains(" 客服电话：4000000000\n"));
		// Equal first and last indexes mean the sender label never appears twice in the output.
		assertEquals(printed, printed.indexOf("发货地址："), printed.lastIndexOf("发货地址：")); // once, in the sender's block
		assertTrue(printed, printed.endsWith("\nPRINT\n"));
	}

	@Test
	public void withoutAConnectedPrinterNothingIsPrinted() throws Exception {
		PrintOrderActivity p = printScreen();
		click(p, R.id.tv_print);
		waitForToast("打印机未连接成功");
		// With no paired device the file stays empty.
		assertEquals(0, label.length());
	}
}
