/*
 * Checks the options menu shared by four screens. The menu is built by hand, and each item is fed
 * to onOptionsItemSelected on a freshly opened screen.
 */
package com.zalteno.tokoyafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.PopupMenu;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The options menu of the start, home, coupon and vacancy screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
			MainActivity.class, HomePageActivity.class, CouponActivity.class, VacancyActivity.class);

	@Test
	public void homeCouponAndVacancyOpenThoseScreens() {
		int[] items = { R.id.home_settings, R.id.coupon_settings, R.id.vacancy_settings };
		// subList(1, 4) holds home, coupon and vacancy in the same order as items, so item i must
		// open targets i. Every screen, the start screen included, is tried with every item.
		List<Class<? extends Activity>> targets = SCREENS.subList(1, 4);
		for (Class<? extends Activity> screen : SCREENS) {
			for (int i = 0; i < items.length; i++) {
				Activity activity = App.open(screen);
				activity.onOptionsItemSelected(menu(activity).findItem(items[i]));
				assertEquals(screen + " item " + i, targets.get(i).getName(),
						shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void endClosesTheScreen() {
		for (Class<? extends Activity> screen : SCREENS) {
			Activity activity = App.open(screen);
			Menu menu = menu(activity);
			// Four items: the three screen items and end.
			assertEquals(4, menu.size());
			activity.onOptionsItemSelected(menu.findItem(R.id.end_settings));
			assertTrue(screen.getName(), activity.isFinishing());
		}
	}

	/** The options menu the screen makes. */
	private static Menu menu(Activity activity) {
		// A PopupMenu supplies an empty Menu without needing an action bar, so onCreateOptionsMenu
		// can inflate into it.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
	}
}
