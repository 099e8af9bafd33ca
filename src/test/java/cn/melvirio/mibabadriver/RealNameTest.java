/*
 * Tests the real-name check for driver 2, who is not yet verified. Login, the splash with a saved
 * login, and the profile each lead to `OKnameActvity`. There `realName` fills the name and ID
 * number through their own screens, and `photo` takes three pictures through `PotoCasetActvity`.
 * After submitting, the tests read driver 2's `is_verify` from the service, and the second test
 * walks the refusals in the order the screen checks them.
 */
package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;


import cn.melvirio.mibabadriver.activity.LoginAcyivity;
import cn.melvirio.mibabadriver.activity.OKnameActvity;
import cn.melvirio.mibabadriver.activity.Okname_idActivity;
import cn.melvirio.mibabadriver.activity.Okname_nameActivity;
import cn.melvirio.mibabadriver.activity.PotoCasetActvity;
import cn.melvirio.mibabadriver.activity.StartActivity;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;
import cn.melvirio.mibabadriver.utils.MD5;
import cn.melvirio.mibabadriver.utils.SpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The real-name check (name, ID number, three photos) of a driver not yet verified. */
public class RealNameTest extends AppTest {

	@Test
	public void unverifiedDriverSendsRealNameThenLogsInToHome() throws Exception {
		LoginAcyivity login = openLogin();
		type(login, R.id.et_username, NEW_DRIVER);
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.tv_login);
		OKnameActvity ok = next(login, OKnameActvity.class);
		// A login by an unverified driver opens the check screen with this toast, instead of home.
		waitForToast("未通过实名认证,请上传实名信息");
		realName(ok, "李明", "410102199001011234");
		photo(ok, R.id.rl_pay_ament);
		photo(ok, R.id.rl_jiashi);
		photo(ok, R.id.rl_xingshi);
		assertEquals("李明", text(ok, R.id.et_name));
		// The third photo, for `rl_xingshi`, shows in `tv_cartime2`.
		assertNotNull(((ImageView) ok.findViewById(R.id.tv_cartime2)).getDrawable());
		click(ok, R.id.tv_login);
		waitForToast("实名认证成功");
		assertTrue(ok.isFinishing());

		// The login fields still hold the driver's data, so a second tap now reaches home.
		click(login, R.id.tv_login);
		next(login, MainActivity.class);
		assertEquals("1", driver(2).getString("is_verify"));
	}

	@Test
	public void eachPartIsAskedForInTurnAndTheServiceChecksTheIdNumber() throws Exception {
		LoginAcyivity login = openLogin();
		type(login, R.id.et_username, NEW_DRIVER);
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.tv_login);
		OKnameActvity ok = next(login, OKnameActvity.class);
		// The screen checks in this order: name, ID number, each of the three photos, and only
		// then the ID's format.
		click(ok, R.id.tv_login);
		waitForToast("请填写姓名");

		click(ok, R.id.et_name);
		Activity name = next(ok, Okname_nameActivity.class);
		click(name, R.id.tv_login);
		waitForToast("请输入");
		type(name, R.id.et_textcontent, "李明");
		click(name, R.id.tv_login);
		back(name, ok);
		click(ok, R.id.tv_login);
		waitForToast("请填省份证号");

		click(ok, R.id.et_nameid);
		Activity id = next(ok, Okname_idActivity.class);
		type(id, R.id.et_textcontent, "12345");
		click(id, R.id.tv_login);
		back(id, ok);
		click(ok, R.id.tv_login);
		waitForToast("请拍摄身份证正面照");
		photo(ok, R.id.rl_pay_ament);
		click(ok, R.id.tv_login);
		waitForToast("请拍摄驾驶证面照");
		photo(ok, R.id.rl_jiashi);
		click(ok, R.id.tv_login);
		waitForToast("请拍摄行驶证正面照");
		photo(ok, R.id.rl_xingshi);
		click(ok, R.id.tv_login);
		waitForToast("身份证号格式不正确");
		assertTrue(!ok.isFinishing());
		// The refused check leaves driver 2 unverified.
		assertEquals("0", driver(2).getString("is_verify"));
	}

	/** From the splash (saved login) and from the profile, the check is sent for the driver logged in. */
	@Test
	public void sentForTheLoggedInDriverFromSplashAndProfile() throws Exception {
		// A saved login of user 2, with the password kept as its MD5, lets the splash log in
		// without the login screen.
		SpUtils.putData(app(), "userid", "2");
		SpUtils.putData(app(), "user_name", NEW_DRIVER);
		SpUtils.putData(app(), "pass_word", MD5.GetMD5Code(PASSWORD));
		StartActivity splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		OKnameActvity ok = next(splash, OKnameActvity.class);
		sendAll(ok, "李明");
		assertEquals("1", driver(2).getString("is_verify"));

		// The service data is reset so driver 2 is unverified again for the profile path.
		post("http://api.example/__reset", "");
		// The local flag is set to "0" so the profile shows 未认证 and offers the check.
		SpUtils.putData(app(), "is_verify", "0");
		UserInfoActvity profile = start(UserInfoActvity.class, null);
		assertEquals("未认证", text(profile, R.id.tv_okname));
		click(profile, R.id.ll_okname);
		sendAll(next(profile, OKnameActvity.class), "王强");
		assertEquals("1", driver(2).getString("is_verify"));
	}

	private void sendAll(OKnameActvity ok, String name) throws Exception {
		realName(ok, name, "410102199001011234");
		photo(ok, R.id.rl_pay_ament);
		photo(ok, R.id.rl_jiashi);
		photo(ok, R.id.rl_xingshi);
		click(ok, R.id.tv_login);
		// A successful send closes the check screen.
		waitFor("the check sent", ok::isFinishing);
	}

	private void realName(OKnameActvity ok, String name, String number) throws Exception {
		click(ok, R.id.et_name);
		Activity a = next(ok, Okname_nameActivity.class);
		type(a, R.id.et_textcontent, name);
		click(a, R.id.tv_login);
		back(a, ok);
		click(ok, R.id.et_nameid);
		a = next(ok, Okname_idActivity.class);
		type(a, R.id.et_textcontent, number);
		click(a, R.id.tv_login);
		back(a, ok);
	}

	/** A photo taken on the picture screen: the system's camera and crop screens answer with a picture. */
	private void photo(OKnameActvity ok, int row) throws Exception {
		// Each photo row opens its own picture screen, where the camera entry is used;
		// `photo(pick, false)` answers the camera and crop, and `back` returns to the check
		// screen.
		click(ok, row);
		PotoCasetActvity pick = next(ok, PotoCasetActvity.class);
		click(pick, R.id.tv_camera_pic);
		photo(pick, false);
		back(pick, ok);
	}
}
