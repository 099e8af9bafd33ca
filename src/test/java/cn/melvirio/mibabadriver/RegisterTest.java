/*
 * Tests registration. Step 1 is `RegistActivity`, opened from the login screen: phone, texted
 * code, password and the agreement checkbox. Step 2 is `CarMessageActivity`: plate, vehicle type
 * from a dialog list, and a photo from the grid. `step1` finishes step 1 and returns step 2, and
 * `pickVehicleType` and `addPhoto` drive its dialogs. After a successful registration, logging in
 * leads to the real-name check, and the service's login, vehicle and app-info answers are compared
 * with what the screens sent and showed.
 */
package cn.melvirio.mibabadriver;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melvirio.mibabadriver.activity.CarMessageActivity;
import cn.melvirio.mibabadriver.activity.LoginAcyivity;
import cn.melvirio.mibabadriver.activity.MianZe_Activity;
import cn.melvirio.mibabadriver.activity.OKnameActvity;
import cn.melvirio.mibabadriver.activity.RegistActivity;
import cn.melvirio.mibabadriver.utils.MD5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Registration in two steps (phone and code, then the vehicle), and the user agreement it links to. */
public class RegisterTest extends AppTest {

	private static final String PHONE = "13900000009";
	private static final String PWD = "abc123";

	@Test
	public void step1WithTextedCodeLeadsToVehicleStep() throws Exception {
		CarMessageActivity car = step1(openLogin(), PHONE);
		// Step 1 hands the phone to step 2 as the "phone" extra.
		assertEquals(PHONE, car.getIntent().getStringExtra("phone"));
		assertEquals(View.VISIBLE, car.findViewById(R.id.tv_complete).getVisibility());
	}

	@Test
	public void step1ChecksPhoneCodeAndAgreement() throws Exception {
		RegistActivity reg = openRegister(openLogin());
		click(reg, R.id.tv_code);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_phone, "1390000");
		click(reg, R.id.tv_code);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		String code = requestCode(reg, PHONE);
		type(reg, R.id.et_pwd, PWD);
		// The wrong code differs from the real one, whichever value that is.
		type(reg, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
		click(reg, R.id.tv_login);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_code, code);
		// The code belongs to `PHONE`, so another number fails the match.
		type(reg, R.id.et_phone, "13900000008");
		click(reg, R.id.tv_login);
		assertEquals("验证码与手机号不匹配", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_phone, PHONE);
		// The agreement starts accepted, so one click turns it off.
		click(reg, R.id.iv_argeeprotocol); // agreement off
		click(reg, R.id.tv_login);
		assertEquals("请选择同意用户协议！", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void step2RegistersDriverWhoIsThenSentToRealNameCheck() throws Exception {
		LoginAcyivity login = openLogin();
		CarMessageActivity car = step1(login, PHONE);
		type(car, R.id.et_car_number, "豫A12345");
		pickVehicleType(car, 1);
		assertEquals("金杯车", text(car, R.id.tv_car_type));
		assertEquals("2.7m", text(car, R.id.tv_car_lenght));
		assertEquals("1.4m", text(car, R.id.tv_car_width));
		assertEquals("1.2m", text(car, R.id.tv_car_height));
		assertEquals("1吨", text(car, R.id.tv_car_load));
		addPhoto(car);
		click(car, R.id.tv_complete);
		waitForToast("注册成功!");
		assertTrue(car.isFinishing());

		type(login, R.id.et_username, PHONE); // back on the login screen
		type(login, R.id.et_pwd, PWD);
		click(login, R.id.tv_login);
		OKnameActvity check = next(login, OKnameActvity.class);
		// Logging in through the API gives the new driver's id, which the check screen must hold
		// as its "login" extra.
		String id = data(post(API + "UI01Login", "mobile=" + PHONE + "&password=" + MD5.GetMD5Code(PWD))).getString("id");
		assertEquals(id, check.getIntent().getStringExtra("login"));
		JSONObject vehicle = data(post(API + "Get04VehicleInfo", "driver_id=" + id));
		assertEquals("豫A12345", vehicle.getString("car_num"));
		assertEquals("金杯车", vehicle.getString("vt_name"));
		// One image, from the single `addPhoto` call.
		assertEquals(1, vehicle.getJSONArray("img_guid").size());
	}

	@Test
	public void step2ChecksPlatePhotoTypeAndTakenPhone() throws Exception {
		// `DRIVER` already has an account, so every local check passes and only the service
		// refuses at the end.
		CarMessageActivity car = step1(openLogin(), DRIVER); // a phone already registered
		click(car, R.id.tv_complete);
		// Step 2 checks in this order: plate, photo, vehicle type.
		assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
		type(car, R.id.et_car_number, "豫A12345");
		click(car, R.id.tv_complete);
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
		addPhoto(car);
		click(car, R.id.tv_complete);
		assertEquals("请选择车辆类型", ShadowToast.getTextOfLatestToast());
		pickVehicleType(car, 0);
		click(car, R.id.tv_complete);
		waitForToast("该手机号已注册"); // the service's refusal
		assertFalse(car.isFinishing());
	}

	@Test
	public void agreementShowsTheServicesText() throws Exception {
		RegistActivity reg = openRegister(openLogin());
		click(reg, R.id.tv_argeeprotocol); // off
		// The first click unticks the agreement, and the second ticks it and opens the agreement
		// screen.
		click(reg, R.id.tv_argeeprotocol); // on again: the agreement opens
		MianZe_Activity page = next(reg, MianZe_Activity.class);
		// The page must show exactly the `driver_zcxy` text the app-info call returns.
		assertEquals(data(post(API + "Get00AppInfo", "driver_id=1")).getString("driver_zcxy"), page(page));
	}

	private RegistActivity openRegister(LoginAcyivity login) throws Exception {
		click(login, R.id.tv_userprotocol);
		return next(login, RegistActivity.class);
	}

	/** Step 1 done as a user does it: phone, the texted code, a password, the agreement as it starts (accepted). */
	private CarMessageActivity step1(LoginAcyivity login, String phone) throws Exception {
		RegistActivity reg = openRegister(login);
		type(reg, R.id.et_code, requestCode(reg, phone));
		type(reg, R.id.et_pwd, PWD);
		click(reg, R.id.tv_login);
		CarMessageActivity car = next(reg, CarMessageActivity.class);
		// Moving on to step 2 finishes step 1.
		assertTrue(reg.isFinishing());
		return car;
	}

	private void pickVehicleType(CarMessageActivity car, int row) throws Exception {
		click(car, R.id.rl_car_type);
		// The type dialog is filled once the types arrive, so the wait ends when its list exists.
		waitFor("the vehicle types", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_car_type) != null);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_car_type);
		// Six types are offered; row 0 is 小面包车 and row 1 金杯车.
		assertEquals(6, list.getAdapter().getCount());
		View item = list.getAdapter().getView(row, null, list);
		assertEquals(row == 1 ? "金杯车" : "小面包车", ((TextView) item).getText().toString());
		list.performItemClick(item, row, row);
		// Picking a type closes the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The "+" cell, then the gallery, then the crop, as the system answers them. */
	private void addPhoto(CarMessageActivity car) throws Exception {
		final GridView grid = (GridView) car.findViewById(R.id.gv_car_picture);
		final int before = grid.getCount();
		// The wait ends once the grid has laid out a child for every item, so `getChildAt(before -
		// 1)`, the "+" cell, exists.
		waitFor("the photo grid", () -> grid.getChildCount() == before);
		grid.performItemClick(grid.getChildAt(before - 1), before - 1, before - 1);
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(choose.findViewById(R.id.tv_native_pic).performClick());
		photo(car, true);
		// The grid gains exactly one cell for the new photo.
		waitFor("the photo in the grid", () -> grid.getCount() == before + 1);
	}
}
