/*
 * Tests for the launcher splash screen. With nothing saved it goes to an empty login form. With a
 * saved login it logs in silently to home. A saved password that the service refuses, or a launch
 * with no network, lands on the login form; offline, the saved login still opens home exactly
 * once.
 */
package cn.melvirio.mibabadriver;

import android.content.Intent;

import org.junit.Test;

import cn.melvirio.mibabadriver.activity.LoginAcyivity;
import cn.melvirio.mibabadriver.activity.StartActivity;
import cn.melvirio.mibabadriver.utils.MD5;
import cn.melvirio.mibabadriver.utils.SpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash screen. */
public class StartTest extends AppTest {

	@Test
	public void freshInstallGoesFromSplashToLogin() throws Exception {
		StartActivity splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		LoginAcyivity login = next(splash, LoginAcyivity.class);
		// The splash finishes itself once it hands over to the next screen.
		assertTrue(splash.isFinishing());
		assertEquals("", text(login, R.id.et_username));
	}

	@Test
	public void savedVerifiedLoginLogsInAgainSilently() throws Exception {
		login(DRIVER, PASSWORD);
		StartActivity splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN)); // the app started again
		next(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void savedLoginRefusedOrOfflineLeavesTheSplash() throws Exception {
		login(DRIVER, PASSWORD);
		SpUtils.putData(app(), "pass_word", MD5.GetMD5Code("654321")); // changed since, e.g. on another phone
		StartActivity splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		LoginAcyivity login = next(splash, LoginAcyivity.class);
		waitForToast("密码错误"); // the service's refusal
		assertFalse(login.isFinishing()); // the driver logs in again here

		// Logging in again restores a valid saved password, so the second part tests only the
		// network loss.
		login(DRIVER, PASSWORD);
		network(false);
		splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		login = next(splash, LoginAcyivity.class);
		waitForToast("当前网络不可用");
		next(login, MainActivity.class); // the saved login opens home, once
		assertTrue(login.isFinishing());
		// next already consumed the one home launch, so any remaining started activity with a
		// component would be a second home.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
			assertNull("home opened twice", i.getComponent()); // only the system's permission requests
	}
}
