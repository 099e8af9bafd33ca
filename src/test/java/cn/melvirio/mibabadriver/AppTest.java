package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.melvirio.mibabadriver.activity.LoginAcyivity;
import cn.melvirio.mibabadriver.activity.Seting_Activity;
import cn.melvirio.mibabadriver.activity.StartActivity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: through its own screens, against the web service stand-in (reset per test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String DRIVER = "13800000001";
	protected static final String NEW_DRIVER = "13800000002";
	protected static final String PASSWORD = "123456";

	@Before
	public void resetServer() throws Exception {
		readTexts();
		post("http://api.example/__reset", "");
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

	/** Asks the screen (phone field et_phone, button tv_code) for a code; gives the code texted once the screen has it. */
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

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the "我的" tab of the home screen and returns the tab's view. */
	protected View openMine(MainActivity home) {
		home.findViewById(R.id.rb_main_mine).performClick();
		return home.getSupportFragmentManager().findFragmentByTag("tab2").getView();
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

	/** The rows of a pull-to-refresh list as its adapter draws them (without the pull header and footer). */
	protected List<View> rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		if (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; a != null && i < a.getCount(); i++) rows.add(a.getView(i, null, lv));
		return rows;
	}

	/** The views of every window shown over the screen's display (popup windows included). */
	protected List<View> windows(Activity a) {
		return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
	}

	/** Swipes a pull-to-refresh list with a finger, up (next page) or down (refresh), until it starts to refresh. */
	protected void pull(PullToRefreshListView list, boolean up) throws Exception {
		float x = list.getWidth() / 2f, h = list.getHeight(), from = up ? h * 0.9f : h * 0.1f, to = up ? from - h : from + h;
		for (int n = 0; n < 10 && !list.isRefreshing(); n++) {
			settle(300); // the list settles (a finished refresh scrolls its header away)
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int i = 1; i <= 10; i++)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
		}
		assertTrue("the list did not start to refresh", list.isRefreshing());
	}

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

	/** Gives the result of a screen that finished itself back to the screen that started it for a result. */
	protected void back(Activity child, Activity parent) {
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The next request of the given action that the screen made for a result (camera, crop ...), skipping others. */
	protected Intent nextForResult(Activity from, String action) {
		for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; )
			if (action.equals(i.intent.getAction())) return i.intent;
		throw new AssertionError("no " + action + " from " + from.getClass().getSimpleName());
	}

	/** Settings, from the 我的 tab of the home screen, once it has loaded what its rows need (the support phone). */
	protected Seting_Activity openSettings(MainActivity home) throws Exception {
		home.findViewById(R.id.rb_main_mine).performClick();
		click(home, R.id.ll_seting);
		final Seting_Activity settings = next(home, Seting_Activity.class);
		waitFor("support phone", new Callable<Boolean>() {
			public Boolean call() {
				return text(settings, R.id.num).length() > 0;
			}
		});
		return settings;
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
