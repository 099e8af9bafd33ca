/*
 * Walks two info screens through the app's own navigation. From settings, the company row opens a
 * web page screen whose title and page text are checked, and its loading dialog must be closed.
 * From the 我的 tab, the about screen must fill its title, name and contact fields and show an image
 * of colour 0xFF6600.
 */
package cn.melvirio.mibabadriver;

import android.app.Dialog;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.melvirio.mibabadriver.activity.AbaoutUsActvity;
import cn.melvirio.mibabadriver.activity.NewDriverActvity;
import cn.melvirio.mibabadriver.activity.Seting_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The company page from the settings, and "about us" from the mine tab. */
public class AboutTest extends AppTest {

	@Test
	public void companyPageAndAboutUs() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		Seting_Activity settings = openSettings(home);
		click(settings, R.id.rl_abautus);
		NewDriverActvity company = next(settings, NewDriverActvity.class);
		assertEquals("关于示例货运", text(company, R.id.tv_title_bar_title));
		assertTrue(page(company).contains("示例货运致力于为货主和司机提供安全、高效、透明的同城及城际货运服务"));
		// getLatestDialog is null when the screen never showed a dialog, and that also passes.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue("loading dialog left open", loading == null || !loading.isShowing());

		click(openTab(home, 2), R.id.ll_abauttus);
		final AbaoutUsActvity about = next(home, AbaoutUsActvity.class);
		waitFor("about us", () -> "示例货运司机端".equals(text(about, R.id.tv_title)));
		assertEquals("示例货运", text(about, R.id.tv_hao));
		assertEquals("service@freight.example", text(about, R.id.tv_emal));
		waitForImage((ImageView) about.findViewById(R.id.imageView1), 0xFF6600);
	}
}
