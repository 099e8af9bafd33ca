/*
 * Tests password recovery reached from the login screen. The recovery screen gets a code through
 * `requestCode`, takes the code and a new password, finishes with a toast, and the new password
 * then logs in. The second test walks the checks in the order the screen applies them: phone,
 * code, password, the code's phone, and last the service's account check.
 */
package cn.melvirio.mibabadriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.melvirio.mibabadriver.activity.BackPwdActivity;
import cn.melvirio.mibabadriver.activity.LoginAcyivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recover the password with a texted code (BackPwdActivity, from the login screen). */
public class PasswordTest extends AppTest {

	@Test
	public void recoveredPasswordLogsIn() throws Exception {
		LoginAcyivity login = openLogin();
		BackPwdActivity back = openRecovery(login);
		// `requestCode` returns the code sent for the given phone, which is then typed as the user
		// would.
		type(back, R.id.et_code, requestCode(back, DRIVER));
		type(back, R.id.et_pwd, "654321");
		click(back, R.id.tv_login);
		waitForToast("密码重置成功，请重新登录");
		assertTrue(back.isFinishing());

		type(login, R.id.et_username, DRIVER); // back on the login screen
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.tv_login);
		next(login, MainActivity.class);
	}

	@Test
	public void recoveryChecksPhoneCodePasswordAndAccount() throws Exception {
		BackPwdActivity back = openRecovery(openLogin());
		click(back, R.id.tv_code);
		// The phone checks are local, so the toast is read at once with no wait.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(back, R.id.et_phone, "1390000");
		click(back, R.id.tv_code);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		String unknown = "13900000008"; // no driver has it
		String code = requestCode(back, unknown);
		// This picks a code that differs from the real one, whichever value the real one has.
		type(back, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
		click(back, R.id.tv_login);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(back, R.id.et_code, code);
		click(back, R.id.tv_login);
		assertEquals("请设置密码", ShadowToast.getTextOfLatestToast());
		type(back, R.id.et_pwd, "654321");
		// The code was sent to `unknown`, so switching the phone to `DRIVER` fails the match
		// check.
		type(back, R.id.et_phone, DRIVER);
		click(back, R.id.tv_login);
		assertEquals("验证码与手机号不匹配", ShadowToast.getTextOfLatestToast());
		// With the matching phone all local checks pass, and only the service refuses, since no
		// driver has that number.
		type(back, R.id.et_phone, unknown);
		click(back, R.id.tv_login);
		waitForToast("用户不存在"); // the service's refusal
		assertFalse(back.isFinishing());
	}

	private BackPwdActivity openRecovery(LoginAcyivity login) throws Exception {
		click(login, R.id.tv_forgetpassword);
		return next(login, BackPwdActivity.class);
	}
}
