package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
