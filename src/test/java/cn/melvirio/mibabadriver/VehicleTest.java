package cn.melvirio.mibabadriver;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import cn.melvirio.mibabadriver.activity.CarMessageActivity;
import cn.melvirio.mibabadriver.activity.UserInfoActvity;
import cn.melvirio.mibabadriver.utils.image.activity.PhotoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: the driver's vehicle, as the service keeps it, seen from the profile. */
public class VehicleTest extends AppTest {

	@Test
	public void profileShowsTheVehicleWithItsPhotos() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		UserInfoActvity profile = openProfile(home);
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
			waitFor("both photos", () -> colours(grid.getAdapter()).size() == 2);
			assertTrue(colours(grid.getAdapter()).contains(0x27AE60) && colours(grid.getAdapter()).contains(0x2ECC71));

			grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
			PhotoActivity photo = next(car, PhotoActivity.class);
			assertEquals("2/2", text(photo, R.id.tv_photo_page));
			photo.finish();
			car.finish();
		}
	}

	private static Set<Integer> colours(ListAdapter a) {
		Set<Integer> s = new HashSet<>();
		for (int i = 0; i < a.getCount(); i++) {
			Bitmap b = (Bitmap) a.getItem(i);
			if (b != null) s.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF);
		}
		return s;
	}
}
