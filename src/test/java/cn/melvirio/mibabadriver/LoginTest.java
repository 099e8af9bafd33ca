/*
 * Logs in from the login screen and checks that home opens, the success toast shows and the login
 * screen finishes. It also checks that the profile and credentials land in the mibabadriver_config
 * preferences and the application's id field. The second test steps through an empty form, a
 * missing password and a wrong password, expecting the matching toast each time, no dialog left
 * showing and the screen staying open.
 */
package cn.melvirio.mibabadriver;

import android.app.Dialog;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melvirio.mibabadriver.activity.LoginAcyivity;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.utils.MD5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with phone and password. */
public class LoginTest extends AppTest {

	@Test
	public void loginOpensHomeAndSavesProfile() throws Exception {
		LoginAcyivity login = openLogin();
		type(login, R.id.et_username, DRIVER);
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.tv_login);
		next(login, MainActivity.class);
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		SharedPreferences sp = app().getSharedPreferences("mibabadriver_config", 0);
		assertEquals("1", sp.getString("userid", ""));
		assertEquals("1", MyApplication.mID);
		assertTrue(sp.getBoolean("islogin", false));
		assertEquals(DRIVER, sp.getString("Tel", ""));
		assertEquals("张师傅", sp.getString("NickName", ""));
		assertEquals("1", sp.getString("is_verify", ""));
		assertEquals("driver1", sp.getString("hx_username", ""));
		assertEquals(DRIVER, sp.getString("user_name", ""));
		assertEquals(MD5.GetMD5Code(PASSWORD), sp.getString("pass_word", "")); // kept as the login sends it, not as typed
	}

	@Test
	public void loginRefusesMissingInputAndWrongPassword() throws Exception {
		LoginAcyivity login = openLogin();
		click(login, R.id.tv_login);
		// Empty input is refused without a request, so the latest toast is read directly without
		// waiting.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_username, DRIVER);
		click(login, R.id.tv_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		Dialog spinner = ShadowDialog.getLatestDialog();
		// Null is accepted because the check may stop before any dialog is ever shown.
		assertTrue("no spinner left open", spinner == null || !spinner.isShowing());

		type(login, R.id.et_pwd, "654321");
		click(login, R.id.tv_login);
		waitForToast("密码错误"); // the service's message
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}
}
