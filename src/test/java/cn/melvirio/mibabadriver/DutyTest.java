/*
 * Drives the duty switch on the home and grab tabs through the confirmation dialog, then checks
 * the label, the driver's status on the service and whether location updates arrive. Location is
 * fed from a temporary properties file whose path is published in a system property. moveTo
 * rewrites that file, and the After method clears the property and deletes the file so the next
 * test starts from the default place. The first test moves the driver while off duty and idles the
 * main looper to show no update lands, then goes on duty and waits for the new place; the second
 * shows both tabs read one duty state.
 */
package cn.melvirio.mibabadriver;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Going off and on duty (上班/下班) on both tabs; the location service runs only on duty. */
public class DutyTest extends AppTest {

	/**
	 * Created by the first moveTo and reused by later calls in the same test; it stays null in
	 * tests that never move, so the cleanup checks for null.
	 */
	private File place;

	private void moveTo(String city, String district, String street) throws Exception {
		if (place == null) {
			place = File.createTempFile("location", ".properties");
			System.setProperty("baidu.location.file", place.getPath());
		}
		Files.write(place.toPath(), ("city=" + city + "\ndistrict=" + district + "\nstreet=" + street
				+ "\nlatitude=34.7\nlongitude=113.6\n").getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void backToDefaultPlace() {
		System.clearProperty("baidu.location.file");
		if (place != null) place.delete();
	}

	@Test
	public void offAndOnDutyStopsAndStartsTheLocation() throws Exception {
		moveTo("郑州市", "金水区", "花园路");
		final MainActivity main = login(DRIVER, PASSWORD);
		Callable<View> home = () -> tab(main, 0);
		// on duty: the location service reports where the driver is
		waitText("location", home, R.id.tv_location_info, "当前定位: 金水区花园路");
		assertEquals("郑州市", text(tab(main, 0), R.id.tv_city));
		assertEquals("上班", text(tab(main, 0), R.id.tv_shangban_state));

		answerDutyDialog(tab(main, 0), "确定要下班吗?", R.id.tv_dialog_ok);
		waitText("off duty", home, R.id.tv_shangban_state, "下班");
		assertEquals("4", driver(1).getString("status"));
		// off duty the driver's moves are not followed
		moveTo("新乡市", "红旗区", "平原路");
		// Thirty seconds of main-looper time gives the location service room to report, so the
		// unchanged label shows updates are stopped off duty and not merely late.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("当前定位: 金水区花园路", text(tab(main, 0), R.id.tv_location_info));

		answerDutyDialog(tab(main, 0), "确定现在要开始上班吗?", R.id.tv_dialog_ok);
		waitText("on duty", home, R.id.tv_shangban_state, "上班");
		assertEquals("1", driver(1).getString("status"));
		waitText("new location", home, R.id.tv_location_info, "当前定位: 红旗区平原路");
		assertEquals("新乡市", text(tab(main, 0), R.id.tv_city));
	}

	@Test
	public void theGrabTabSharesTheDutyState() throws Exception {
		final MainActivity main = login(DRIVER, PASSWORD);
		answerDutyDialog(tab(main, 0), "确定要下班吗?", R.id.tv_dialog_ok);
		waitText("off duty", () -> tab(main, 0), R.id.tv_shangban_state, "下班");

		openTab(main, 1);
		Callable<View> grab = () -> tab(main, 1);
		assertEquals("下班", text(tab(main, 1), R.id.tv_shangban_state));
		// cancel changes nothing
		answerDutyDialog(tab(main, 1), "确定现在要开始上班吗?", R.id.tv_dialog_cancel);
		assertEquals("下班", text(tab(main, 1), R.id.tv_shangban_state));
		assertEquals("4", driver(1).getString("status"));

		answerDutyDialog(tab(main, 1), "确定现在要开始上班吗?", R.id.tv_dialog_ok);
		waitText("on duty", grab, R.id.tv_shangban_state, "上班");
		assertEquals("1", driver(1).getString("status"));
		// back on the home tab the label and the question follow
		openTab(main, 0);
		waitText("home label", () -> tab(main, 0), R.id.tv_shangban_state, "上班");
		answerDutyDialog(tab(main, 0), "确定要下班吗?", R.id.tv_dialog_cancel);
	}
}
