/*
 * Opens two article lists, the operating guide from settings and the extra-fee list from the
 * profile, checks their rows, and opens one article from each to read its title and page text.
 * Offline, both screens must offer the network settings prompt with no loading dialog left
 * showing. With a broken reply, queued through a test endpoint for one method name, both must
 * toast and stay empty. waitForRows waits for the expected child count before comparing each row's
 * label in order.
 */
package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.CaoZuoActvity;
import cn.melvirio.mibabadriver.activity.FujiaFeiActvity;
import cn.melvirio.mibabadriver.activity.MesageNew;
import cn.melvirio.mibabadriver.activity.MesageNew1;
import cn.melvirio.mibabadriver.activity.Seting_Activity;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends AppTest {

	@Test
	public void guideFromSettingsListsArticlesAndShowsOne() throws Exception {
		Seting_Activity settings = openSettings(login(DRIVER, PASSWORD));
		click(settings, R.id.rl_pay_pwd1);
		CaoZuoActvity guide = next(settings, CaoZuoActvity.class);
		ListView list = (ListView) guide.findViewById(R.id.listview);
		waitForRows(list, "如何接单", "如何确认接货与送达", "如何申请调度", "如何提现");

		// The row view, position and id all point at the third row, so the tap lands there
		// whichever of position or id the screen reads.
		list.performItemClick(list.getChildAt(2), 2, 2);
		MesageNew article = next(guide, MesageNew.class);
		assertEquals("如何申请调度", text(article, R.id.tv_title_bar_title));
		assertTrue(page(article).contains("填写原因后提交"));
	}

	@Test
	public void feesFromProfileListItemsAndExplainOne() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		UserInfoActvity profile = openProfile(home);
		click(profile, R.id.ll_fuwu);
		FujiaFeiActvity fees = next(profile, FujiaFeiActvity.class);
		ListView list = (ListView) fees.findViewById(R.id.llListView);
		waitForRows(list, "搬运费", "回单费", "保险费", "等候费");

		list.performItemClick(list.getChildAt(3), 3, 3);
		MesageNew1 explanation = next(fees, MesageNew1.class);
		assertEquals("等候费", text(explanation, R.id.tv_title_bar_title));
		assertTrue(page(explanation).contains("每30分钟收取20元"));
	}

	@Test
	public void offlineBothListsOfferTheNetworkSettings() throws Exception {
		network(false);
		for (Class<? extends Activity> screen : new Class[] { CaoZuoActvity.class, FujiaFeiActvity.class }) {
			start(screen, null);
			ShadowAlertDialog prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(screen.getSimpleName(), "网络连接不可用，是否进行设置？", prompt.getMessage().toString());
			for (Dialog d : ShadowDialog.getShownDialogs())
				assertFalse(screen.getSimpleName() + " left its loading dialog", d instanceof ProgressDialog && d.isShowing());
			// Resetting makes getLatestAlertDialog on the next pass return the second screen's own
			// prompt, not the first one's.
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void aBrokenReplyIsToldOnBothLists() throws Exception {
		// Each method is paired with a body that is not valid JSON, one empty and one HTML, so
		// both kinds of unreadable reply are covered.
		String[][] replies = { { "Get04CZZNList", "" }, { "Get04FJFWList", "<html>error</html>" } };
		Class<?>[] screens = { CaoZuoActvity.class, FujiaFeiActvity.class };
		for (int i = 0; i < screens.length; i++) {
			post("http://api.example/__next", "status=200&method=" + replies[i][0] + "&body=" + replies[i][1]);
			// The index also picks the list id, since the two screens name their list views
			// differently.
			ListView list = (ListView) start(screens[i].asSubclass(Activity.class), null).findViewById(i == 0 ? R.id.listview : R.id.llListView);
			waitForToast("请检查网络");
			assertEquals(0, list.getChildCount());
			// Clearing toasts keeps the second screen's wait from passing on the first screen's
			// toast.
			ShadowToast.reset();
		}
	}

	private void waitForRows(final ListView list, final String... names) throws Exception {
		waitFor(names.length + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == names.length;
			}
		});
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.allnew)).getText().toString());
		}
	}
}
