/*
 * Tests for the vehicle screen. The first test reaches it from the profile, twice. It checks the
 * fields and the two photos loaded from the service, and that tapping the second photo opens the
 * photo viewer at "2/2". The second test starts the screen directly and goes through the gallery
 * pick and crop flow. The crop returns no readable image, so no photo is added and submit is
 * refused for lack of a photo. Photo order is checked by each bitmap's centre colour, read through
 * colours().
 */
package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.melvirio.mibabadriver.activity.CarMessageActivity;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;
import cn.melvirio.mibabadriver.utils.image.activity.PhotoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's vehicle, as the service keeps it, seen from the profile. */
public class VehicleTest extends AppTest {

	@Test
	public void profileShowsTheVehicleWithItsPhotos() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		UserInfoActvity profile = openProfile(home);
		// The second visit must show the same data and again exactly two photos, so photos
		// duplicated on reopening would fail the size check.
		for (int visit = 0; visit < 2; visit++) {
			click(profile, R.id.tv_news);
			final CarMessageActivity car = next(profile, CarMessageActivity.class);
			waitFor("vehicle", () -> "豫A12345".equals(text(car, R.id.et_car_number)));
			assertEquals("4.2米厢货", text(car, R.id.tv_car_type));
			assertEquals("4.2m", text(car, R.id.tv_car_lenght));
			assertEquals("2.0m", text(car, R.id.tv_car_width));
			assertEquals("1.9m", text(car, R.id.tv_car_height));
			assertEquals("3吨", text(car, R.id.tv_car_load));
			assertEquals(View.GONE, car.findViewById(R.id.tv_complete).getVisibility());
			final GridView grid = (GridView) car.findViewById(R.id.gv_car_picture);
			// Photos load asynchronously, so the test waits for two items with no null bitmap
			// left.
			waitFor("both photos", () -> colours(grid.getAdapter()).size() == 2 && !colours(grid.getAdapter()).contains(null));
			// The centre colours tell the photos apart, so this asserts which photo sits in which
			// slot.
			assertEquals("in the order of their URLs", Arrays.asList(0x27AE60, 0x2ECC71), colours(grid.getAdapter()));

			// Taps position 1, the second photo; getView with a null convertView builds a fresh
			// row to pass as the clicked view.
			grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
			PhotoActivity photo = next(car, PhotoActivity.class);
			assertEquals("2/2", text(photo, R.id.tv_photo_page));
			// Finishing both screens returns to the profile, so the next loop pass can tap tv_news
			// again.
			photo.finish();
			car.finish();
		}
	}

	@Test
	public void aCropWithoutAPictureAddsNoPhoto() throws Exception {
		CarMessageActivity car = start(CarMessageActivity.class, null);
		final GridView grid = (GridView) car.findViewById(R.id.gv_car_picture);
		// With no photos the grid holds a single item, which is tapped to open the source dialog.
		waitFor("the photo grid", () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_native_pic).performClick());
		Intent pick = nextForResult(car, Intent.ACTION_PICK);
		// Answers the gallery pick with a media URI, after which the screen asks for a crop.
		shadowOf(car).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextForResult(car, "com.android.camera.action.CROP"); // answered with neither a picture nor a readable file
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, a file that is not there decodes to nothing
		shadowOf(car).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("filePath", "/nowhere/crop.png"));
		// The count stays at 1, so the failed crop added nothing to the grid.
		assertEquals(1, grid.getAdapter().getCount());
		type(car, R.id.et_car_number, "豫A12345");
		click(car, R.id.tv_complete);
		// Only the car number is filled, so submit is refused for the missing photo.
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Maps each adapter item to the RGB of its centre pixel, with alpha masked off by & 0xFFFFFF,
	 * or to null where no bitmap exists yet; a centre of 0xFF27AE60 gives 0x27AE60. Every item
	 * must be a Bitmap or null, or the cast fails.
	 */
	private static List<Integer> colours(ListAdapter a) {
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			Bitmap b = (Bitmap) a.getItem(i);
			l.add(b == null ? null : b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF);
		}
		return l;
	}
}
