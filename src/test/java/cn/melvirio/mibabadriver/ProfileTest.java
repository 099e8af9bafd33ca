package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.melvirio.mibabadriver.activity.FillInfoActivity2;
import cn.melvirio.mibabadriver.activity.PhonecaseACctvity;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the profile shows the driver's data; avatar, sex, nickname, area and phone are changed and kept. */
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
		shows((ImageView) profile.findViewById(R.id.touxiang), 0x2E86DE);

		click(profile, R.id.touxiang);
		popup(R.id.tv_selectphotocamera);
		Intent camera = nextForResult(profile, MediaStore.ACTION_IMAGE_CAPTURE);
		RealNameTest.picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextForResult(profile, "com.android.camera.action.CROP");
		RealNameTest.picture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForToast("修改成功");

		ShadowToast.reset();
		click(profile, R.id.ll_sex);
		popup(R.id.tv_selectphotonative);
		assertEquals("女", text(profile, R.id.tv_sex));
		waitForToast("修改成功");
		edit(profile, R.id.ll_nickname, "张大师傅");
		edit(profile, R.id.tv_adress, "二七区");
		assertEquals("张大师傅", text(profile, R.id.tv_nickname));
		assertEquals("二七区", text(profile, R.id.tv_adress));

		click(profile, R.id.tv_phone);
		PhonecaseACctvity phone = next(profile, PhonecaseACctvity.class);
		type(phone, R.id.et_phone, "13800000009");
		type(phone, R.id.et_code, code(phone, "13800000009"));
		click(phone, R.id.tv_login);
		waitForToast("手机号修改成功");
		assertTrue(phone.isFinishing());

		profile.finish();
		comeBack(home);
		final View mine = home.getSupportFragmentManager().findFragmentByTag("tab2").getView();
		waitFor("home reloaded", () -> "张大师傅".equals(text(mine, R.id.tv_user_nikname)));
		profile = openProfile(home);
		assertEquals("张大师傅", text(profile, R.id.tv_nickname));
		assertEquals("女", text(profile, R.id.tv_sex));
		assertEquals("二七区", text(profile, R.id.tv_adress));
		assertEquals("13800000009", text(profile, R.id.tv_phone));
		shows((ImageView) profile.findViewById(R.id.touxiang), 0x0000FF);
	}

	@Test
	public void editsAndPhoneChangeAreChecked() throws Exception {
		UserInfoActvity profile = openProfile(login(DRIVER, PASSWORD));
		click(profile, R.id.ll_nickname);
		FillInfoActivity2 fill = next(profile, FillInfoActivity2.class);
		assertEquals("张师傅", text(fill, R.id.et_textcontent));
		click(fill, R.id.iv_chas);
		click(fill, R.id.tv_login);
		waitForToast("请输入张师傅");
		assertTrue(!fill.isFinishing());

		click(profile, R.id.tv_phone);
		PhonecaseACctvity phone = next(profile, PhonecaseACctvity.class);
		type(phone, R.id.et_phone, "13800000009");
		String code = code(phone, "13800000009");
		type(phone, R.id.et_phone, "13800000008");
		type(phone, R.id.et_code, code);
		click(phone, R.id.tv_login);
		waitForToast("验证码与手机号不匹配");
		type(phone, R.id.et_phone, "13800000009");
		type(phone, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(phone, R.id.tv_login);
		waitForToast("验证码错误");
		type(phone, R.id.et_phone, NEW_DRIVER);
		type(phone, R.id.et_code, code(phone, NEW_DRIVER));
		click(phone, R.id.tv_login);
		waitForToast("该手机号已被使用");
		assertTrue(post("http://api.example/driver_appws.asmx/Get04DriverInfo", "driver_id=1").contains(DRIVER));
	}

	private UserInfoActvity openProfile(MainActivity home) throws Exception {
		home.findViewById(R.id.rb_main_mine).performClick();
		View mine = home.getSupportFragmentManager().findFragmentByTag("tab2").getView();
		assertTrue(mine.findViewById(R.id.tv_user_nikname).performClick());
		return next(home, UserInfoActvity.class);
	}

	/** A FillInfo screen: its text replaced and sent; the profile gets the result when it closes. */
	private void edit(UserInfoActvity profile, int row, String value) throws Exception {
		click(profile, row);
		final FillInfoActivity2 fill = next(profile, FillInfoActivity2.class);
		type(fill, R.id.et_textcontent, value);
		click(fill, R.id.tv_login);
		waitFor("saved", fill::isFinishing);
		back(fill, profile);
	}

	private void popup(int id) {
		assertTrue(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick());
	}

	/** Asks for a code on the screen; the code reaches the driver as the stand-in's log line (the SMS). */
	private String code(Activity screen, String mobile) throws Exception {
		final PrintStream console = System.out;
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8") {
			@Override
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				console.write(b, off, len);
			}
		});
		final Pattern p = Pattern.compile("verify code for " + mobile + ": (\\d+)");
		final String[] code = new String[1];
		try {
			click(screen, R.id.tv_code);
			waitFor("code for " + mobile, () -> {
				Matcher m = p.matcher(log.toString("UTF-8"));
				if (m.find()) code[0] = m.group(1);
				return code[0] != null && text(screen, R.id.tv_code).contains("秒");
			});
		} finally {
			System.setOut(console);
		}
		return code[0];
	}

	private void shows(final ImageView v, final int rgb) throws Exception {
		waitFor("picture #" + Integer.toHexString(rgb), () -> {
			Drawable d = v.getDrawable();
			if (!(d instanceof BitmapDrawable)) return false;
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF) == rgb;
		});
	}

	private static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}
}
