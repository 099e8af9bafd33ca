/*
 * Checks the 我的 tab: the driver's name, phone, avatar and stars from the service, the support
 * phone call, the screen each row opens, and clearing the cache. Started intents are drained
 * through started, which skips those with neither a component nor the call action, so the system's
 * permission requests do not hide the next screen. The call test first shows that no call starts
 * before the right to call is granted, then grants it and expects a call to the support number.
 */
package cn.melvirio.mibabadriver;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

import cn.melvirio.mibabadriver.activity.AbaoutUsActvity;
import cn.melvirio.mibabadriver.activity.ChooseBankActivity;
import cn.melvirio.mibabadriver.activity.MyMoneybageActvity;
import cn.melvirio.mibabadriver.activity.MypingjiaActvity;
import cn.melvirio.mibabadriver.activity.Seting_Activity;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "我的" tab. */
public class MineTest extends AppTest {

	@Test
	public void mineTabShowsTheDriverFromTheServiceAndTheSupportPhone() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		// The nickname is changed on the service after login, so the tab must show the fresh value
		// rather than the one saved at login.
		post(API + "Get04ModifyInfo", "driver_id=1&nick_name=张师傅(金水)");
		final View mine = openTab(home, 2);
		waitFor("driver info and support phone",
				() -> "张师傅(金水)".equals(text(mine, R.id.tv_user_nikname)) && "4000000000".equals(text(mine, R.id.phone)));
		assertEquals(DRIVER, text(mine, R.id.tv_user_id));
		waitForImage((ImageView) mine.findViewById(R.id.touxiang), 0x2E86DE);
		int[] stars = {R.id.iv_driver1, R.id.iv_driver2, R.id.iv_driver3, R.id.iv_driver4, R.id.iv_driver5};
		// With a level of 4, stars 1 to 4 are visible and star 5 is not: i < 4 holds for i from 0
		// to 3.
		for (int i = 0; i < 5; i++) // evaluate_level "4"
			assertEquals("star " + (i + 1), i < 4, mine.findViewById(stars[i]).getVisibility() == View.VISIBLE);

		// the system asks for the right to call first; the call follows once it is granted
		mine.findViewById(R.id.ll_phone).performClick();
		// Drains every intent started so far; none may be a call, since the right has not been
		// granted yet.
		for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) assertFalse(Intent.ACTION_CALL.equals(i.getAction()));
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		mine.findViewById(R.id.ll_phone).performClick();
		Intent call = started(home);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		View mine = openTab(home, 2);
		int[] rows = {R.id.touxiang, R.id.tv_user_nikname, R.id.tv_user_id, R.id.tv_yue, R.id.ll_love, R.id.ll_me_driver,
				R.id.ll_driver_me, R.id.ll_abauttus, R.id.ll_seting};
		Class<?>[] screens = {UserInfoActvity.class, UserInfoActvity.class, UserInfoActvity.class, MyMoneybageActvity.class,
				ChooseBankActivity.class, MypingjiaActvity.class, MypingjiaActvity.class, AbaoutUsActvity.class, Seting_Activity.class};
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			Intent opened = started(home);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Both evaluation rows open the same screen, and only the index extra, 0 or 1, tells
			// which tab it shows; the default of -1 makes a missing extra fail.
			if (rows[i] == R.id.ll_me_driver) assertEquals("我评货主 tab", 0, opened.getIntExtra("index", -1));
			if (rows[i] == R.id.ll_driver_me) assertEquals("货主评我 tab", 1, opened.getIntExtra("index", -1));
		}
	}

	@Test
	public void clearCacheEmptiesTheCacheAndShowsItsNoticeForAMoment() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		View mine = openTab(home, 2);
		File cached = new File(home.getCacheDir(), "old-picture.png");
		assertTrue(cached.createNewFile());
		mine.findViewById(R.id.ll_clear).performClick();
		// The file is checked right after the click, so the cache is emptied at once while the
		// notice stays up for a while.
		assertFalse(cached.exists());
		assertTrue(noticeShown(home));
		waitFor("the notice to go", () -> !noticeShown(home));
	}

	/** The next screen or call the app asked for, past the system's permission requests. */
	private Intent started(MainActivity home) {
		Intent i;
		do {
			i = shadowOf(home).getNextStartedActivity();
		} while (i != null && i.getComponent() == null && !Intent.ACTION_CALL.equals(i.getAction()));
		assertTrue("nothing started", i != null);
		return i;
	}

	private boolean noticeShown(MainActivity home) {
		// Searches each window's view tree recursively for the exact notice text.
		for (View v : windows(home))
			if (hasText(v, "缓存已清除")) return true;
		return false;
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}
}
