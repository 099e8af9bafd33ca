/*
 * Tests the profile screen from the home screen. The first test changes the avatar, sex, nickname,
 * area and phone. It then reopens the profile after home reloads and checks every value stayed,
 * and finally checks a fresh start logs in with the new number. The second test covers the
 * refusals: an empty nickname, a code sent to another phone, a wrong code, and a number another
 * driver owns. `edit` runs one `FillInfoActivity2` round trip, and `popup` clicks an entry in the
 * latest popup window.
 */
package cn.melvirio.mibabadriver;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.melvirio.mibabadriver.activity.FillInfoActivity2;
import cn.melvirio.mibabadriver.activity.PhonecaseACctvity;
import cn.melvirio.mibabadriver.activity.StartActivity;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile shows the driver's data; avatar, sex, nickname, area and phone are changed and kept. */
public class ProfileTest extends AppTest {

	@Test
	public void profileChangesAreSavedAndShownAfterReloading() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		UserInfoActvity profile = openProfile(home);
		assertEquals("张师傅", text(profile, R.id.tv_nickname));
		assertEquals("男", text(profile, R.id.tv_sex));
		assertEquals("金水区", text(profile, R.id.tv_adress));
		assertEquals(DRIVER, text(profile, R.id.tv_phone));
		assertEquals("已认证", text(profile, R.id.tv_okname));
		waitForImage((ImageView) profile.findViewById(R.id.touxiang), 0x2E86DE);

		click(profile, R.id.touxiang);
		popup(R.id.tv_selectphotocamera);
		photo(profile, false);
		waitForToast("修改成功");

		// The avatar change already showed "修改成功", so the toasts are reset, or the next
		// `waitForToast` could pass on that old toast.
		ShadowToast.reset();
		click(profile, R.id.ll_sex);
		// In the sex popup this entry picks 女, and the label changes at once, before the service
		// answers.
		popup(R.id.tv_selectphotonative);
		assertEquals("女", text(profile, R.id.tv_sex));
		waitForToast("修改成功");
		edit(profile, R.id.ll_nickname, "张大师傅");
		edit(profile, R.id.tv_adress, "二七区");
		assertEquals("张大师傅", text(profile, R.id.tv_nickname));
		assertEquals("二七区", text(profile, R.id.tv_adress));

		click(profile, R.id.tv_phone);
		PhonecaseACctvity phone = next(profile, PhonecaseACctvity.class);
		type(phone, R.id.et_code, requestCode(phone, "13800000009"));
		click(phone, R.id.tv_login);
		waitForToast("手机号修改成功");
		assertTrue(phone.isFinishing());

		// Finishing the profile and resuming home makes home reload, and the wait ends when its
		// tab 2 shows the new nickname.
		profile.finish();
		comeBack(home);
		waitFor("home reloaded", () -> "张大师傅".equals(text(tab(home, 2), R.id.tv_user_nikname)));
		profile = openProfile(home);
		assertEquals("张大师傅", text(profile, R.id.tv_nickname));
		assertEquals("女", text(profile, R.id.tv_sex));
		assertEquals("二七区", text(profile, R.id.tv_adress));
		assertEquals("13800000009", text(profile, R.id.tv_phone));
		waitForImage((ImageView) profile.findViewById(R.id.touxiang), 0x0000FF);

		// the app started again logs in with the new number
		StartActivity splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		next(splash, MainActivity.class);
	}

	@Test
	public void editsAndPhoneChangeAreChecked() throws Exception {
		UserInfoActvity profile = openProfile(login(DRIVER, PASSWORD));
		click(profile, R.id.ll_nickname);
		FillInfoActivity2 fill = next(profile, FillInfoActivity2.class);
		assertEquals("张师傅", text(fill, R.id.et_textcontent));
		// `iv_chas` clears the field, and an empty submit is refused with a toast carrying the old
		// value, leaving the screen open.
		click(fill, R.id.iv_chas);
		click(fill, R.id.tv_login);
		waitForToast("请输入张师傅");
		assertTrue(!fill.isFinishing());

		click(profile, R.id.tv_phone);
		PhonecaseACctvity phone = next(profile, PhonecaseACctvity.class);
		String code = requestCode(phone, "13800000009");
		// The code was sent to ...09, so typing ...08 fails the match.
		type(phone, R.id.et_phone, "13800000008");
		type(phone, R.id.et_code, code);
		click(phone, R.id.tv_login);
		waitForToast("验证码与手机号不匹配");
		type(phone, R.id.et_phone, "13800000009");
		type(phone, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(phone, R.id.tv_login);
		waitForToast("验证码错误");
		// `NEW_DRIVER`'s number belongs to another driver, so the service refuses it and driver
		// 1's mobile stays `DRIVER`.
		type(phone, R.id.et_code, requestCode(phone, NEW_DRIVER));
		click(phone, R.id.tv_login);
		waitForToast("该手机号已被使用");
		assertEquals(DRIVER, driver(1).getString("mobile"));
	}

	/** A FillInfo screen: its text replaced and sent; the profile gets the result when it closes. */
	private void edit(UserInfoActvity profile, int row, String value) throws Exception {
		click(profile, row);
		final FillInfoActivity2 fill = next(profile, FillInfoActivity2.class);
		type(fill, R.id.et_textcontent, value);
		click(fill, R.id.tv_login);
		// `back` returns to the profile, which takes the edited value from the closing screen.
		back(fill, profile);
	}

	private void popup(int id) {
		// `performClick` returns true only when the view has a click listener, so a dead entry
		// fails the test.
		assertTrue(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick());
	}
}
