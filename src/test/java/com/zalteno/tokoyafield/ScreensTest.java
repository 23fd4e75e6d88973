package com.zalteno.tokoyafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each screen opens with its layout, on the database's seed rows. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void homeShowsItsButtons() {
		HomePageActivity home = App.open(HomePageActivity.class);
		assertNotNull(home.findViewById(R.id.reserve));
		assertNotNull(home.findViewById(R.id.privacy_link));
	}

	@Test
	public void couponPagesShowTheSeededCoupons() {
		CouponActivity coupon = App.open(CouponActivity.class);
		ViewPager pager = (ViewPager) coupon.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		View page = pager.getChildAt(1);
		assertEquals("会計時に本画面提示の方", App.text(page, R.id.coupon_title));
		assertEquals("2015/01/00", App.text(page, R.id.start));
		assertEquals("～", App.text(page, R.id.kara));
		assertEquals("500円OFF", App.text(page, R.id.coupon_content));
	}

	@Test
	public void vacancyListsTheSeededRows() {
		VacancyActivity vacancy = App.open(VacancyActivity.class);
		ListView list = (ListView) vacancy.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("今週の空き状況", App.text(row, R.id.seat_title));
		assertEquals("2015.1.00", App.text(row, R.id.seat_date));
	}

	@Test
	public void mapShowsItsLayoutAndOpensGoogleMaps() {
		MapActivity map = App.open(MapActivity.class);
		Intent geo = shadowOf(map).getNextStartedActivity();
		assertEquals("geo", geo.getData().getScheme());
		assertEquals("com.google.android.apps.maps", geo.getPackage());
		assertNotNull(map.findViewById(android.R.id.content));
	}

	@Test
	public void websiteLoadsTheShopsSite() {
		WebsiteActivity website = App.open(WebsiteActivity.class);
		WebView web = (WebView) website.findViewById(R.id.webview);
		assertEquals(website.getString(R.string.website_url), shadowOf(web).getLastLoadedUrl());
	}
}
