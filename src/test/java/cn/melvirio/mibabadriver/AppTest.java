package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.melvirio.mibabadriver.activity.LoginAcyivity;
import cn.melvirio.mibabadriver.activity.OrderListActivity;
import cn.melvirio.mibabadriver.activity.Seting_Activity;
import cn.melvirio.mibabadriver.activity.StartActivity;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: through its own screens, against the web service stand-in (reset per test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String DRIVER = "13800000001";
	protected static final String NEW_DRIVER = "13800000002";
	protected static final String PASSWORD = "123456";
	protected static final String API = "http://api.example/driver_appws.asmx/";

	/** Each test starts from the stand-ins' seed: the web service reset, the chat stand-in empty (as after a logout). */
	@Before
	public void resetServer() throws Exception {
		readTexts();
		post("http://api.example/__reset", "");
		final CountDownLatch done = new CountDownLatch(1);
		EMChatManager.getInstance().logout(new EMCallBack() {
			public void onSuccess() { done.countDown(); }
			public void onError(int code, String message) { done.countDown(); }
			public void onProgress(int progress, String status) { }
		});
		assertTrue("chat logout", done.await(5, TimeUnit.SECONDS));
	}

	private static final String TEXT = "test.sms.";

	/** The stand-in "texts" a verification code by logging it; this keeps the latest code per mobile. */
	private static void readTexts() {
		for (String k : System.getProperties().stringPropertyNames()) if (k.startsWith(TEXT)) System.clearProperty(k);
		if (System.getProperty("test.sms-reader") != null) return; // one reader per test JVM
		System.setProperty("test.sms-reader", "on");
		final Pattern line = Pattern.compile("\\[server\\] verify code for (\\d+): (\\d+)");
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String x) {
				Matcher m = line.matcher(String.valueOf(x));
				if (m.find()) System.setProperty(TEXT + m.group(1), m.group(2));
				super.println(x);
			}
		});
	}

	/** Asks the screen (phone field et_phone, button tv_code) for a code; gives the code texted once the screen has the answer
	 *  (its waiting dialog closed). Its countdown is not awaited: the countdown thread's SystemClock.sleep moves Robolectric's
	 *  clock at once, so the 60 steps may all be done before a check. */
	protected String requestCode(final Activity screen, String mobile) throws Exception {
		type(screen, R.id.et_phone, mobile);
		click(screen, R.id.tv_code);
		waitFor("the screen to receive the code", () -> !ShadowDialog.getLatestDialog().isShowing());
		return smsCode(mobile);
	}

	/** The verification code texted to mobile since the last call (waits for it), as the driver reads it. */
	protected String smsCode(String mobile) throws Exception {
		final String key = TEXT + mobile;
		waitFor("a verification code for " + mobile, () -> System.getProperty(key) != null);
		return System.clearProperty(key);
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Advances the main looper and waits for real network answers until the condition holds. */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(condition.call())) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets pending work (requests, timers) run for a while. */
	protected void settle(int millis) throws Exception {
		for (int i = 0; i < millis / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	private final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	/** Screens end as the system ends them when the app's task goes away. */
	@After
	public void closeScreens() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished and destroyed by the app itself
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null) intent = new Intent();
		intent.setClass(app(), cls);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** The next screen that the given one (or the app) started, brought up as the system would. */
	protected Activity next(final Activity from) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor("a new screen from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(from).getNextStartedActivity();
				if (i == null) i = shadowOf(app()).getNextStartedActivity();
				if (i != null && i.getComponent() == null) return false; // e.g. the system's permission request
				found[0] = i;
				return i != null;
			}
		});
		return start(Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class), found[0]);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Activity a = next(from);
		assertTrue("expected " + expected.getSimpleName() + " but got " + a.getClass().getSimpleName(), expected.isInstance(a));
		return (T) a;
	}

	protected void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("view not clickable", v.performClick());
	}

	/** Taps a view shown inside root (a tab, a row, a dialog). */
	protected void click(View root, int id) {
		View v = root.findViewById(id);
		assertTrue("not shown", v.getVisibility() == View.VISIBLE);
		assertTrue("not clickable", v.performClick());
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the view id inside root (looked up again each time: a tab's view is rebuilt when it comes back) shows the text. */
	protected void waitText(String what, final Callable<View> root, final int id, final String expected) throws Exception {
		waitFor(what + " shows " + expected, () -> {
			View r = root.call();
			return r != null && r.findViewById(id).isShown() && text(r, id).contains(expected);
		});
	}

	private static final int[] TABS = { R.id.rb_main_order, R.id.rb_main_qiang, R.id.rb_main_mine };

	/** The view of a home tab (0 订单, 1 抢单, 2 我的) as it is now; a tab switched away from has none (it is detached). */
	protected View tab(MainActivity home, int index) {
		Fragment f = home.getSupportFragmentManager().findFragmentByTag("tab" + index);
		return f == null ? null : f.getView();
	}

	/** Taps a bottom tab of the home screen (0 订单, 1 抢单, 2 我的) and returns its view. */
	protected View openTab(MainActivity home, int index) {
		home.findViewById(TABS[index]).performClick();
		return tab(home, index);
	}

	/** Taps the duty label of a tab, checks the question and answers it. */
	protected void answerDutyDialog(View tab, String question, int answer) {
		click(tab, R.id.tv_shangban_state);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(question, text(d.findViewById(android.R.id.content), R.id.tv_dialog_shangban_state));
		click(d.findViewById(android.R.id.content), answer);
		assertFalse(d.isShowing());
	}

	/** The profile, from the driver's name on the 我的 tab. */
	protected UserInfoActvity openProfile(MainActivity home) throws Exception {
		click(openTab(home, 2), R.id.tv_user_nikname);
		return next(home, UserInfoActvity.class);
	}

	/** Settings, from the 我的 tab, once it shows the support phone its rows need. */
	protected Seting_Activity openSettings(MainActivity home) throws Exception {
		click(openTab(home, 2), R.id.ll_seting);
		final Seting_Activity settings = next(home, Seting_Activity.class);
		waitFor("support phone", () -> "4000000000".equals(text(settings, R.id.num)));
		return settings;
	}

	/** The grab list (抢单 tab) once it shows its first page of 10 orders. */
	protected PullToRefreshListView pool(MainActivity home) throws Exception {
		final PullToRefreshListView list = (PullToRefreshListView) openTab(home, 1).findViewById(R.id.listview);
		waitFor("the grab list", () -> rows(list) == 10);
		return list;
	}

	/** Logs in the verified driver and taps a shortcut of the home tab (e.g. R.id.tv_orderlist_manager) to the order list. */
	protected OrderListActivity orders(int shortcut) throws Exception {
		return orders(login(DRIVER, PASSWORD), shortcut);
	}

	protected OrderListActivity orders(MainActivity home, int shortcut) throws Exception {
		click(tab(home, 0), shortcut);
		return next(home, OrderListActivity.class);
	}

	/** Taps a tab of the order list and returns its list once the list has loaded its first page. */
	protected PullToRefreshListView tab(final OrderListActivity a, final int tab) throws Exception {
		TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_orderlist);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
		final View[] page = new View[1];
		waitFor("list of tab " + tab, () -> {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_orderlist + ":" + tab);
			page[0] = f == null ? null : f.getView();
			return page[0] != null && (rows((PullToRefreshListView) page[0].findViewById(R.id.lv_orderlist)) > 0
					|| page[0].findViewById(R.id.tv_no_order).getVisibility() == View.VISIBLE);
		});
		return (PullToRefreshListView) page[0].findViewById(R.id.lv_orderlist);
	}

	/** Waits until the view shows a picture of the colour rgb (the stand-in's images are plain colours). */
	protected void waitForImage(final ImageView v, final int rgb) throws Exception {
		waitFor("image #" + Integer.toHexString(rgb), () -> {
			Drawable d = v.getDrawable();
			if (!(d instanceof BitmapDrawable)) return false;
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF) == rgb;
		});
	}

	/** The HTML the screen's web view (R.id.wb) was given, once it has it. */
	protected String page(Activity a) throws Exception {
		final ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.wb));
		waitFor("the page", () -> web.getLastLoadDataWithBaseURL() != null);
		return web.getLastLoadDataWithBaseURL().data;
	}

	/** How many rows the list shows: as many as its adapter last told it of (without the pull header and footer). */
	protected int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The rows of a pull-to-refresh list as its adapter draws them (without the pull header and footer). */
	protected List<View> rowViews(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		if (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; a != null && i < a.getCount(); i++) rows.add(a.getView(i, null, lv));
		return rows;
	}

	/** Row i (0 is the first row after the pull header) as shown, scrolled into view the way a finger scrolls (rows are reused as they go). */
	protected View row(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		int position = i + lv.getHeaderViewsCount();
		for (int n = 0; n < 100; n++) {
			View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
			if (v != null && position >= lv.getFirstVisiblePosition()) return v;
			lv.scrollListBy(position < lv.getFirstVisiblePosition() ? -100 : 100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("row " + i + " not reached");
	}

	/** Taps row i as a whole (the list's item click). */
	protected void tapRow(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		int position = i + lv.getHeaderViewsCount();
		lv.performItemClick(row(list, i), position, lv.getAdapter().getItemId(position));
	}

	/** The views of every window shown over the screen's display (popup windows included). */
	protected List<View> windows(Activity a) {
		return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
	}

	/** Swipes a pull-to-refresh list with a finger, up (next page) or down (refresh), until the list refreshes (the app may end it at once). */
	protected <T extends View> void pull(PullToRefreshBase<T> list, boolean up) throws Exception {
		final boolean[] refreshed = new boolean[1];
		list.setOnPullEventListener((view, state, direction) -> refreshed[0] |= state == PullToRefreshBase.State.REFRESHING);
		float x = list.getWidth() / 2f, h = list.getHeight(), from = up ? h * 0.9f : h * 0.1f, to = up ? from - h : from + h;
		for (int n = 0; n < 10 && !refreshed[0]; n++) {
			settle(300); // the list settles (a finished refresh scrolls its header away)
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int i = 1; i <= 10; i++)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
		}
		list.setOnPullEventListener(null);
		assertTrue("the list did not start to refresh", refreshed[0]);
	}

	/** The phone loses its network (false) or gets it back (true), as the app's connectivity checks see it. */
	protected void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	private android.net.NetworkInfo online;

	/** The login screen, reached from the launcher on a fresh install. */
	protected LoginAcyivity openLogin() throws Exception {
		StartActivity splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		return next(splash, LoginAcyivity.class);
	}

	/** Logs in through the login screen and returns the home screen. */
	protected MainActivity login(String mobile, String password) throws Exception {
		LoginAcyivity login = openLogin();
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_pwd, password);
		click(login, R.id.tv_login);
		MainActivity home = next(login, MainActivity.class);
		waitForToast("登录成功"); // shown after the profile keys are saved (they are saved after home starts)
		return home;
	}

	/** The screen comes to the front again when the one above it has closed (onPause, onStop, then onRestart, onStart, onResume). */
	protected void comeBack(Activity a) {
		for (ActivityController<? extends Activity> c : started)
			if (c.get() == a) {
				c.pause().stop().restart().resume();
				return;
			}
		fail(a.getClass().getSimpleName() + " was not started");
	}

	/** The system rebuilds the screen from its saved state (as after a change of configuration or of the app's process). */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreate(T a) {
		for (ActivityController<? extends Activity> c : started)
			if (c.get() == a) return (T) c.recreate().get();
		throw new AssertionError(a.getClass().getSimpleName() + " was not started");
	}

	/** A screen that finishes with a result hands it back to the screen that started it for a result, as the system does. */
	protected void back(final Activity child, Activity parent) throws Exception {
		waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The next request of the given action that the screen made for a result (camera, crop ...), skipping others. */
	protected Intent nextForResult(Activity from, String action) {
		for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; )
			if (action.equals(i.intent.getAction())) return i.intent;
		throw new AssertionError("no " + action + " from " + from.getClass().getSimpleName());
	}

	/** Answers the screen's camera (or gallery) request, then its crop request, as the system's screens do: a blue picture
	 *  is written where the app asked for it (EXTRA_OUTPUT), and handed back as "data" when the crop asks for that. */
	protected void photo(Activity screen, boolean gallery) throws Exception {
		Intent source = nextForResult(screen, gallery ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE);
		answer(screen, source, gallery ? new Intent().setData(Uri.parse("content://media/external/images/media/7")) : null);
		answer(screen, nextForResult(screen, "com.android.camera.action.CROP"), new Intent());
	}

	private static void answer(Activity screen, Intent request, Intent result) throws Exception {
		Bitmap b = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		Uri to = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (to != null)
			try (FileOutputStream out = new FileOutputStream(to.getPath())) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		if (result != null && request.getBooleanExtra("return-data", false)) result.putExtra("data", b);
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
	}

	/** The first data record of a reply of the stand-in, which must be a success (code 200). */
	protected static JSONObject data(String reply) {
		JSONObject r = JSON.parseObject(reply);
		assertEquals(reply, 200, r.getIntValue("code"));
		return r.getJSONArray("data").getJSONObject(0);
	}

	/** An order of driver 1 as the stand-in holds it. */
	protected static JSONObject order(String id) throws Exception {
		return data(post(API + "Get02OrderInfo", "driver_id=1&order_id=" + id));
	}

	/** A driver as the stand-in holds it. */
	protected static JSONObject driver(int id) throws Exception {
		return data(post(API + "Get04DriverInfo", "driver_id=" + id));
	}

	protected static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String body = new String(readAll(in), "UTF-8");
		in.close();
		return body;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}
}
