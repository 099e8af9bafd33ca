/*
 * Robolectric tests that drive the settings screen of a logged-in driver: the support phone row
 * with and without the call permission, the update check and its dialog, the password change form
 * with its input checks, and logging out. Each test logs in with DRIVER and PASSWORD and moves
 * from screen to screen with click and next. It waits for toasts and dialogs where the screen
 * answers asynchronously. A changed password is checked three ways: as the MD5 hash stored under
 * "pass_word" in the "mibabadriver_config" preferences, by a later manual login, and by a later
 * silent start from the splash.
 */
package cn.melvirio.mibabadriver;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melvirio.mibabadriver.activity.ChangePwd_Activity;
import cn.melvirio.mibabadriver.activity.LoginAcyivity;
import cn.melvirio.mibabadriver.activity.Seting_Activity;
import cn.melvirio.mibabadriver.activity.StartActivity;
import cn.melvirio.mibabadriver.activity.YijianActvity;
import cn.melvirio.mibabadriver.utils.MD5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: support number, version and update check, password change, log out. */
public class SettingsTest extends AppTest {

	/**
	 * Runs the whole screen in one session, and the order matters: the password changes before
	 * logout, so the final login with "654321" proves the new password took effect.
	 */
	@Test
	public void settingsUpdatePasswordAndLogOut() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		final Seting_Activity settings = openSettings(home);
		assertEquals("当前版本：1.0", text(settings, R.id.tv_current_version));
		click(settings, R.id.rl_phone); // the system asks for the right to call first
		// Draining every started activity leaves the queue empty, so the getNextStartedActivity
		// after the second click sees only what that click starts.
		for (Intent i; (i = shadowOf(settings).getNextStartedActivity()) != null; ) assertFalse(Intent.ACTION_CALL.equals(i.getAction()));
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(settings, R.id.rl_phone);
		Intent call = shadowOf(settings).getNextStartedActivity();
		// Action and data are joined into one string, so a single assertion checks both and a
		// failure shows both.
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getData());

		click(settings, R.id.rl_update);
		// The latest dialog is looked up again on each poll because it changes while the check
		// runs; only the dialog that has the update title view counts.
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_title) != null); // not the 检查更新中 spinner
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 1.1", ((android.widget.TextView) update.findViewById(R.id.tv_update_title)).getText().toString());
		// performClick returns true only when a click listener ran, so this also proves the OK
		// button is wired.
		assertTrue(update.findViewById(R.id.tv_upadate_ok).performClick());
		// The OK button hands the download URL to another activity as its data.
		assertEquals("http://api.example/download/driver.apk", shadowOf(settings).getNextStartedActivity().getDataString());
		assertTrue(!update.isShowing());

		click(settings, R.id.rl_up_pwd);
		final ChangePwd_Activity pwd = next(settings, ChangePwd_Activity.class);
		changePassword(pwd, PASSWORD, "654321", "654321");
		waitForToast("密码修改成功");
		assertTrue(pwd.isFinishing());
		// The stored password is the MD5 hash of the new one; the "" default makes a missing key
		// fail the assertion.
		assertEquals(MD5.GetMD5Code("654321"), app().getSharedPreferences("mibabadriver_config", 0).getString("pass_word", ""));

		click(settings, R.id.tv_logout);
		// Going back to home shows that logout also finishes the home screen and opens the login
		// form.
		back(settings, home);
		assertTrue(home.isFinishing());
		LoginAcyivity login = next(home, LoginAcyivity.class);
		type(login, R.id.et_username, DRIVER);
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.tv_login);
		next(login, MainActivity.class);
	}

	@Test
	public void sameVersionIsLatest() throws Exception {
		PackageInfo installed = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
		installed.versionCode = 2; // the version the service offers (seed)
		// Installing the edited PackageInfo makes the app see versionCode 2 when it checks for
		// updates.
		shadowOf(app().getPackageManager()).installPackage(installed);
		Seting_Activity settings = openSettings(login(DRIVER, PASSWORD));
		click(settings, R.id.rl_update);
		waitForToast("当前已经是最新版本!");
		// Passes whether no dialog was ever made or the last one, such as the checking spinner,
		// was dismissed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The saved login follows the new password: the next start logs in silently again. */
	@Test
	public void afterPasswordChangeTheAppStartsToHome() throws Exception {
		Seting_Activity settings = openSettings(login(DRIVER, PASSWORD));
		click(settings, R.id.rl_up_pwd);
		ChangePwd_Activity pwd = next(settings, ChangePwd_Activity.class);
		changePassword(pwd, PASSWORD, "654321", "654321");
		// Waits for the form to close, so the change is confirmed before the splash reads the
		// saved login.
		waitFor("changed", pwd::isFinishing);
		StartActivity splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		next(splash, MainActivity.class);
	}

	/**
	 * Each call refills all three fields, so each step breaks just one rule, in the order the form
	 * checks them: old empty, new empty, repeat empty, mismatch, wrong old password.
	 */
	@Test
	public void passwordChangeIsChecked() throws Exception {
		Seting_Activity settings = openSettings(login(DRIVER, PASSWORD));
		click(settings, R.id.rl_up_pwd);
		ChangePwd_Activity pwd = next(settings, ChangePwd_Activity.class);
		changePassword(pwd, "", "", "");
		waitForToast("请填写原密码");
		changePassword(pwd, PASSWORD, "", "");
		waitForToast("请填写新密码");
		changePassword(pwd, PASSWORD, "654321", "");
		waitForToast("请填新写密码");
		changePassword(pwd, PASSWORD, "654321", "654320");
		waitForToast("两次密码不一致,请重新输入");
		changePassword(pwd, "111111", "654321", "654321");
		waitForToast("原密码错误");
		assertTrue(!pwd.isFinishing());
		// After every refusal the old password still logs in at the service, proving nothing
		// changed remotely.
		assertTrue(post(API + "UI01Login", "mobile=" + DRIVER + "&password=" + MD5.GetMD5Code(PASSWORD)).contains("\"code\":200"));
	}

	@Test
	public void withoutTheSupportPhoneTheOtherRowsStillWork() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		// The network drops after the tap but before the settings screen is picked up, so its load
		// of the support number fails.
		click(openTab(home, 2), R.id.ll_seting);
		network(false); // offline while settings open: no support phone
		Seting_Activity settings = next(home, Seting_Activity.class);
		network(true);
		click(settings, R.id.rl_phone);
		// The toast is read straight after the click with no wait, so the missing number is
		// reported at once instead of dialling.
		assertEquals("当前网络不可用,获取数据失败", ShadowToast.getTextOfLatestToast());
		click(settings, R.id.rl_yijian);
		next(settings, YijianActvity.class);
	}

	/**
	 * Fills old, new and repeated password, then taps the form's submit button, whose id is
	 * tv_login here.
	 */
	private void changePassword(ChangePwd_Activity pwd, String old, String now, String again) {
		type(pwd, R.id.tv_oldpwd, old);
		type(pwd, R.id.tv_newpwd, now);
		type(pwd, R.id.tv_newpwd1, again);
		click(pwd, R.id.tv_login);
	}
}
