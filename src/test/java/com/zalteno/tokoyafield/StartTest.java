/*
 * Tests the start screen. With the local API server running, opening the screen shows a loading
 * dialog, registers the device and replaces the stored coupons and vacancies, then opens home.
 * Other tests cover no answer from the server, a missing or disconnected network, the loading
 * image and the launcher shortcut. Downloads wait in App's paused executor until
 * runBackgroundWork, so the dialog can be seen both showing and closed.
 */
package com.zalteno.tokoyafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopapi.ShopApiServer;

/** The start screen, MainActivity, the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startRegistersReplacesTheRowsAndOpensHome() throws Exception {
		// One coupon and one vacancy, with a continued content line, a percent sign, an ampersand
		// and a plus, check that the server's URL encoding and two-line values reach the screens
		// unchanged.
		ShopApiServer api = App.startApi("[coupon]\npost_id: 7\npost_title: 50% OFF & more\n"
				+ "post_content: 一行目\n  二行目\nstart: 2026/12/01\nend: 2026/12/31\n"
				+ "[vacancy]\npost_id: 8\npost_title: 今週\npost_content: 月 10:00+\npost_date: 2026.12.14\n");
		try {
			MainActivity start = App.open(MainActivity.class);
			Dialog loading = ShadowDialog.getLatestDialog();
			// The dialog shows while the download is still waiting in the paused executor.
			assertTrue(loading.isShowing());
			App.runBackgroundWork();
			assertFalse(loading.isShowing());
			assertEquals(HomePageActivity.class.getName(),
					shadowOf(start).getNextStartedActivity().getComponent().getClassName());
			// The server keeps every register query, so exactly one entry means the start screen
			// registered once.
			List<Map<String, String>> registrations = api.registrations();
			assertEquals(1, registrations.size());
			assertEquals("1", registrations.get(0).get("shop_id"));
			assertEquals("android", registrations.get(0).get("device_type"));
			// The stub register returns a name-based UUID of the package name and sender ids, so
			// calling it with the same input gives the token the app sent.
			assertEquals(GoogleCloudMessaging.getInstance(start).register("000000000000"),
					registrations.get(0).get("device_token"));
		} finally {
			api.stop();
		}
		// Read after the server has stopped, so these screens show stored rows: the download
		// replaced both pairs of seed rows with the single posts.
		ViewPager pager = (ViewPager) App.open(CouponActivity.class).findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		assertEquals("50% OFF & more", App.text(page, R.id.coupon_title));
		// The server strips the continuation line's leading spaces, leaving a plain newline
		// between the two lines.
		assertEquals("一行目\n二行目", App.text(page, R.id.coupon_content));
		assertEquals("2026/12/31", App.text(page, R.id.end));
		ListView list = (ListView) App.open(VacancyActivity.class).findViewById(R.id.listview);
		assertEquals(1, list.getCount());
		assertEquals("月 10:00+", App.text(list.getChildAt(0), R.id.seat_content));
	}

	@Test
	public void withNoAnswerFromTheApiTheStartAndBothLogosOpenTheirScreensAndKeepTheStoredRows() throws Exception {
		// No server is started here, so the helper is dropped by hand to begin from a newly seeded
		// database.
		App.freshDatabase();
		MainActivity start = App.open(MainActivity.class);
		App.runBackgroundWork();
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		for (Class<? extends Activity> screen : Arrays.asList(CouponActivity.class, VacancyActivity.class)) {
			Activity activity = App.open(screen);
			// With nothing answering, the logo tap still closes its dialog and opens its own
			// screen again.
			activity.findViewById(R.id.header_logo).performClick();
			App.runBackgroundWork();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// The new database's two seed coupons and two seed vacancies are still stored.
		assertEquals(2, ((ViewPager) App.open(CouponActivity.class).findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(2, ((ListView) App.open(VacancyActivity.class).findViewById(R.id.listview)).getCount());
	}

	@Test
	public void withoutAnActiveNetworkTheStartScreenCloses() {
		// A null active network gives one mark and a disconnected one gives two, so the toasts
		// tell the two cases apart.
		App.network(null);
		App.assertClosedForNetwork(App.open(MainActivity.class), "!");
	}

	@Test
	public void withAnUnconnectedNetworkTheStartScreenCloses() {
		App.network(App.disconnected());
		App.assertClosedForNetwork(App.open(MainActivity.class), "!!");
	}

	@Test
	public void tappingTheLoadingImageOpensHome() {
		MainActivity start = App.open(MainActivity.class);
		// The tap opens home at once, without running the background download.
		assertEquals(HomePageActivity.class.getName(), App.tap(start, R.id.loading).getComponent().getClassName());
	}

	@Test
	public void startMakesTheHomeScreenShortcut() {
		MainActivity start = App.open(MainActivity.class);
		// The first broadcast is the shortcut request sent while the screen opens.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(start.getString(R.string.app_name_short), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(start.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
	}
}
