/*
 * Tests the vacancy screen: its list rows, the header logo's download and network check, and the
 * footer buttons.
 */
package com.zalteno.tokoyafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vacancy screen, VacancyActivity. */
@RunWith(RobolectricTestRunner.class)
public class VacancyTest {

	@Test
	public void tappingARowOpensNothing() {
		VacancyActivity vacancy = App.open(VacancyActivity.class);
		ListView list = (ListView) vacancy.findViewById(R.id.listview);
		// Clicking the row at position 1 must start no activity; the rows are only shown.
		list.performItemClick(list.getChildAt(1), 1, 1);
		App.idle();
		assertNull(shadowOf(vacancy).getNextStartedActivity());
	}

	@Test
	public void logoDownloadsTheVacanciesAndOpensAFreshScreen() throws Exception {
		// The vacancy is written after the screen has opened on an empty server, so only the
		// logo's download can bring it in; its content includes a continuation line.
		Intent fresh = App.refresh(VacancyActivity.class, "[vacancy]\npost_title: 来週\npost_content: 火曜日\n  10:00～\npost_date: 2027.01.04\n");
		ListView list = (ListView) App.open(VacancyActivity.class, fresh).findViewById(R.id.listview);
		assertEquals(1, list.getCount());
		assertEquals("2027.01.04", App.text(list.getChildAt(0), R.id.seat_date));
		// The server strips the indented line and joins it with a newline, and the row shows both
		// lines.
		assertEquals("火曜日\n10:00～", App.text(list.getChildAt(0), R.id.seat_content));
	}

	@Test
	public void logoClosesTheScreenWithoutANetwork() {
		// Covers both a missing active network and a disconnected one.
		App.assertLogoNeedsANetwork(VacancyActivity.class);
	}

	@Test
	public void footerOpensHomeCouponMapAndWebsite() {
		VacancyActivity vacancy = App.open(VacancyActivity.class);
		assertEquals(HomePageActivity.class.getName(), App.tap(vacancy, R.id.footer_homepage).getComponent().getClassName());
		assertEquals(CouponActivity.class.getName(), App.tap(vacancy, R.id.footer_coupon).getComponent().getClassName());
		App.assertMaps(App.tap(vacancy, R.id.footer_map));
		assertEquals(WebsiteActivity.class.getName(), App.tap(vacancy, R.id.footer_website).getComponent().getClassName());
	}
}
