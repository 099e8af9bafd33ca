package cn.melvirio.mibabadriver;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import cn.melvirio.mibabadriver.activity.AbaoutUsActvity;
import cn.melvirio.mibabadriver.activity.NewDriverActvity;
import cn.melvirio.mibabadriver.activity.Seting_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the company page from the settings, and "about us" from the mine tab. */
public class AboutTest extends AppTest {

	@Test
	public void companyPageAndAboutUs() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		home.findViewById(R.id.rb_main_mine).performClick();
		View mine = home.getSupportFragmentManager().findFragmentByTag("tab2").getView();

		assertTrue(mine.findViewById(R.id.ll_seting).performClick());
		final Seting_Activity settings = next(home, Seting_Activity.class);
		waitFor("settings loaded", () -> !text(settings, R.id.num).isEmpty());
		click(settings, R.id.rl_abautus);
		NewDriverActvity company = next(settings, NewDriverActvity.class);
		assertEquals("关于示例货运", text(company, R.id.tv_title_bar_title));
		final ShadowWebView web = shadowOf((WebView) company.findViewById(R.id.wb));
		waitFor("company page", () -> web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("示例货运致力于为货主和司机提供安全、高效、透明的同城及城际货运服务"));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue("loading dialog left open", loading == null || !loading.isShowing());

		assertTrue(mine.findViewById(R.id.ll_abauttus).performClick());
		final AbaoutUsActvity about = next(home, AbaoutUsActvity.class);
		waitFor("about us", () -> "示例货运司机端".equals(text(about, R.id.tv_title)));
		assertEquals("示例货运", text(about, R.id.tv_hao));
		assertEquals("service@freight.example", text(about, R.id.tv_emal));
		final ImageView logo = (ImageView) about.findViewById(R.id.imageView1);
		waitFor("logo", () -> {
			Drawable d = logo.getDrawable();
			if (!(d instanceof BitmapDrawable)) return false;
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF) == 0xFF6600;
		});
	}
}
