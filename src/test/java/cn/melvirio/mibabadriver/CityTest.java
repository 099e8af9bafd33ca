/*
 * Tests the city picker opened from the city label on the first home tab. It checks the list (six
 * starred hot cities, then cities in order of their letter), the side bar that jumps to a letter,
 * filtering by Chinese text or pinyin, and how the picked city is shown on the home tabs and
 * saved. The second test also advances the main looper through later location fixes and an off/on
 * duty cycle to see when the saved city gives way to the located one.
 */
package cn.melvirio.mibabadriver;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import cn.melvirio.mibabadriver.activity.LocationCityActivity;
import cn.melvirio.mibabadriver.utils.SpUtils;
import cn.melvirio.mibabadriver.weight.side.SideBar;
import cn.melvirio.mibabadriver.weight.side.SortAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The working city picked from the city list; the home tabs show it. */
public class CityTest extends AppTest {

	@Test
	public void pickedCityIsShownOnTheHomeTabs() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		assertEquals("郑州市", text(tab(home, 0), R.id.tv_city));
		final LocationCityActivity city = openCities(home);
		assertEquals("当前城市：郑州市", text(city, R.id.tv_location_city));
		SortAdapter list = adapter(city);
		assertEquals(32, list.getCount()); // 6 hot, 4 municipalities, 22 cities of the provinces
		String[] hot = new String[6];
		for (int i = 0; i < 6; i++) hot[i] = list.getItem(i).name;
		assertEquals(Arrays.asList("★北京市", "★上海市", "★广州市", "★深圳市", "★郑州市", "★杭州市"), Arrays.asList(hot));
		// Starting at 7 compares pairs from (6, 7) onward, so the starred hot rows 0 to 5 are left
		// out of the order check.
		for (int i = 7; i < list.getCount(); i++)
			assertTrue(list.getItem(i - 1).sortLetters.compareTo(list.getItem(i).sortLetters) <= 0);

		final SideBar bar = (SideBar) city.findViewById(R.id.sidebar_citys);
		final ListView lv = (ListView) city.findViewById(R.id.lv_citys);
		// The bar is split into 28 equal slots (★, A to Z, #), so X is slot 24 and the added 0.5
		// aims at its middle; for example, a 280-pixel bar gives y = 280 × 24.5 / 28 = 245.
		float y = bar.getHeight() * (24 + 0.5f) / 28; // "X" in ★ A..Z #
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		assertEquals("X", text(city, R.id.tv_dialog));
		// Position of the first row with letter X; the touch must scroll the list so that this row
		// is at the top.
		final int x = list.getPositionForSection('X');
		waitFor("list at X", () -> lv.getFirstVisiblePosition() == x);
		assertEquals("X", list.getItem(x).sortLetters);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));

		// Typing filters the same adapter in place, so the reference taken earlier sees the new
		// count.
		type(city, R.id.et_location_city, "洛");
		assertEquals(1, list.getCount());
		pick(city, 0, "洛阳市");
		comeBack(home);
		assertEquals("洛阳市", text(tab(home, 0), R.id.tv_city));
		assertEquals("洛阳市", text(openTab(home, 1), R.id.tv_city));
	}

	@Test
	public void hotCityIsSavedByNameAndPinyinFilters() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		LocationCityActivity city = openCities(home);
		type(city, R.id.et_location_city, "luo");
		assertEquals(1, adapter(city).getCount());
		assertEquals("洛阳市", adapter(city).getItem(0).name);
		type(city, R.id.et_location_city, "");
		assertEquals(32, adapter(city).getCount());
		// A hot row's text starts with a star, but the home tab and the saved value hold the name
		// without it.
		pick(city, 0, "★北京市");
		comeBack(home);
		assertEquals("北京市", text(tab(home, 0), R.id.tv_city));

		city = openCities(home);
		assertEquals("当前城市：北京市", text(city, R.id.tv_location_city));
		click(city, R.id.tv_location_cancel);
		assertTrue(city.isFinishing());
		comeBack(home);
		assertEquals("北京市", text(tab(home, 0), R.id.tv_city));

		// later fixes on duty (every 10 s, in 郑州市) keep the picked city; the next start of duty reports the located one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("北京市", text(tab(home, 0), R.id.tv_city));
		// The picked city is also stored through SpUtils under the key location_city.
		assertEquals("北京市", SpUtils.getData(app(), "location_city", ""));
		answerDutyDialog(tab(home, 0), "确定要下班吗?", R.id.tv_dialog_ok);
		waitText("off duty", () -> tab(home, 0), R.id.tv_shangban_state, "下班");
		answerDutyDialog(tab(home, 0), "确定现在要开始上班吗?", R.id.tv_dialog_ok);
		waitText("the located city", () -> tab(home, 0), R.id.tv_city, "郑州市");
		assertEquals("郑州市", SpUtils.getData(app(), "location_city", ""));
	}

	private LocationCityActivity openCities(MainActivity home) throws Exception {
		click(tab(home, 0), R.id.tv_city);
		final LocationCityActivity city = next(home, LocationCityActivity.class);
		waitFor("city list", () -> adapter(city).getCount() > 0);
		return city;
	}

	/** Taps the row's name, as drawn by the list. */
	private void pick(LocationCityActivity city, final int position, String name) throws Exception {
		final ListView lv = (ListView) city.findViewById(R.id.lv_citys);
		// setSelection scrolls later, so the wanted row is polled until it is among the drawn
		// children, found at its offset from the first visible position.
		lv.setSelection(position);
		waitFor("row " + position, () -> lv.getFirstVisiblePosition() <= position && lv.getChildAt(position - lv.getFirstVisiblePosition()) != null);
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		assertEquals(name, text(row, R.id.tv_sort_name));
		// performClick returns true only when a click listener ran on the name view.
		assertTrue(row.findViewById(R.id.tv_sort_name).performClick());
		assertTrue(city.isFinishing());
	}

	private static SortAdapter adapter(LocationCityActivity city) {
		return (SortAdapter) ((ListView) city.findViewById(R.id.lv_citys)).getAdapter();
	}
}
