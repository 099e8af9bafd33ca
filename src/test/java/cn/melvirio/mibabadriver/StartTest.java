package cn.melvirio.mibabadriver;

import android.content.Intent;

import org.junit.Test;

import cn.melvirio.mibabadriver.activity.LoginAcyivity;
import cn.melvirio.mibabadriver.activity.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher's splash screen. */
public class StartTest extends AppTest {

	@Test
	public void freshInstallGoesFromSplashToLogin() throws Exception {
		StartActivity splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		LoginAcyivity login = next(splash, LoginAcyivity.class);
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
}
