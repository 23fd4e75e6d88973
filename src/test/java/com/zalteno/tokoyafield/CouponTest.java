/*
 * Tests the coupon screen through App's helpers: its pager of stored coupons, the prev and next
 * buttons, the header logo's download, and the hand-offs to the dialer, the share apps, the store
 * pages and the footer screens. Each test opens the screen with App.open, so background work waits
 * until the test runs it.
 */
package com.zalteno.tokoyafield;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The coupon screen, CouponActivity. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Test
	public void noStoredCouponsGiveNoPages() {
		// Coupons are the rows of type 0, so deleting them leaves the pager's adapter with nothing
		// to page through.
		new SQLiteDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.delete(SQLiteDBHelper.DB_TABLE, "type = ?", new String[] { "0" });
		assertEquals(0, pager(App.open(CouponActivity.class)).getAdapter().getCount());
	}

	@Test
	public void prevAndNextMoveThePagerOfTheirOwnScreen() {
		// Two instances are opened so a tap on the first can be shown not to move the second's
		// pager.
		CouponActivity first = App.open(CouponActivity.class);
		CouponActivity second = App.open(CouponActivity.class);
		App.tap(first, R.id.next);
		assertEquals(1, pager(first).getCurrentItem());
		assertEquals(0, pager(second).getCurrentItem());
		App.tap(first, R.id.prev);
		assertEquals(0, pager(first).getCurrentItem());
	}

	@Test
	public void logoDownloadsTheCouponsAndOpensAFreshScreen() throws Exception {
		// refresh starts the server with no posts and writes this one coupon only after the screen
		// has opened, so the coupon can only arrive through the logo's download.
		Intent fresh = App.refresh(CouponActivity.class, "[coupon]\npost_title: 新着クーポン\nstart: 2027/01/01\nend: 2027/01/31\n");
		// The intent that refresh captured is used to open the new screen, which must page through
		// only the downloaded coupon.
		ViewPager pager = pager(App.open(CouponActivity.class, fresh));
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("新着クーポン", App.text(pager.getChildAt(0), R.id.coupon_title));
	}

	@Test
	public void logoClosesTheScreenWithoutANetwork() {
		// Covers both a missing active network and a disconnected one.
		App.assertLogoNeedsANetwork(CouponActivity.class);
	}

	@Test
	public void reserveAndShareHandOverToTheInstalledApps() throws Exception {
		App.install("jp.naver.line.android");
		App.installTwitter();
		CouponActivity coupon = App.open(CouponActivity.class);
		// Only the messaging app and the two share handlers are installed, and activities are not
		// checked, so each tap's started intent is recorded as it was built.
		assertEquals("tel:000-0000-0000", App.tap(coupon, R.id.reserve).getDataString());
		assertEquals("line://msg/text/" + URLEncoder.encode(HomeTest.INTRODUCTION, "utf-8"),
				App.tap(coupon, R.id.line).getDataString());
		Intent facebook = App.tap(coupon, R.id.facebook);
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals("http://app.salon.example/android/", facebook.getStringExtra(Intent.EXTRA_TEXT));
		Intent twitter = App.tap(coupon, R.id.twitter);
		assertEquals("com.twitter.android.composer.twitterComposer", twitter.getComponent().getClassName());
		assertEquals(HomeTest.INTRODUCTION, twitter.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void missingLineOrFacebookOpensTheMarketElseTheStorePage() throws Exception {
		// With activity checking on, a started intent needs an activity that resolves it;
		// App.handles adds one for a scheme, so the test decides which address form can open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		App.handles("https");
		CouponActivity coupon = App.open(CouponActivity.class);
		assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android",
				App.tap(coupon, R.id.line).getDataString());
		assertEquals("https://play.google.com/store/apps/details?id=com.facebook.katana",
				App.tap(coupon, R.id.facebook).getDataString());
		// Once market addresses resolve as well, both buttons switch to the market form, so that
		// form is tried before the store's web page.
		App.handles("market");
		assertEquals("market://details?id=jp.naver.line.android", App.tap(coupon, R.id.line).getDataString());
		assertEquals("market://details?id=com.facebook.katana", App.tap(coupon, R.id.facebook).getDataString());
	}

	@Test
	public void footerOpensHomeVacancyMapAndWebsite() {
		CouponActivity coupon = App.open(CouponActivity.class);
		// Each footer button's intent names its target screen; the map button's intent is checked
		// by assertMaps instead.
		assertEquals(HomePageActivity.class.getName(), App.tap(coupon, R.id.footer_homepage).getComponent().getClassName());
		assertEquals(VacancyActivity.class.getName(), App.tap(coupon, R.id.footer_vacancy).getComponent().getClassName());
		App.assertMaps(App.tap(coupon, R.id.footer_map));
		assertEquals(WebsiteActivity.class.getName(), App.tap(coupon, R.id.footer_website).getComponent().getClassName());
	}

	private static ViewPager pager(CouponActivity coupon) {
		return (ViewPager) coupon.findViewById(R.id.pager);
	}
}
