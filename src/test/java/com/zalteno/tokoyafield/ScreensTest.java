/*
 * Opens each screen on the database's seed rows and checks the views it builds. Also covers the
 * map screen's launch with and without a maps app, the database upgrade, and the website load.
 */
package com.zalteno.tokoyafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each screen opens with its layout, on the database's seed rows; the map's launch; the database. */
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
		// Two seed coupons give two pages; the pager keeps one page off screen by default, so the
		// second page is already a child.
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
		// The first laid-out row holds the first seed vacancy.
		View row = list.getChildAt(0);
		assertEquals("今週の空き状況", App.text(row, R.id.seat_title));
		assertEquals("2015.1.00", App.text(row, R.id.seat_date));
	}

	@Test
	public void mapShowsItsLayoutAndOpensGoogleMaps() {
		MapActivity map = App.open(MapActivity.class);
		// The map screen starts its maps intent as soon as it opens, without a tap.
		App.assertMaps(shadowOf(map).getNextStartedActivity());
		assertNotNull(map.findViewById(android.R.id.content));
	}

	@Test
	public void mapKeepsItsLayoutWhenGoogleMapsIsMissing() {
		// With activity checking on, nothing resolves the maps intent, so the screen must stay
		// open, start nothing and keep its content.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MapActivity map = App.open(MapActivity.class);
		assertNull(shadowOf(map).getNextStartedActivity());
		assertFalse(map.isFinishing());
		assertNotNull(map.findViewById(android.R.id.content));
	}

	@Test
	public void versionRaiseDropsTheStoredRowsAndReseeds() {
		SQLiteDBHelper helper = new SQLiteDBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every row is deleted and a single type 0 row is inserted, so the counts after onUpgrade
		// show the table was dropped and reseeded: four seed rows, none named stored, two of type
		// 2.
		db.delete(SQLiteDBHelper.DB_TABLE, null, null);
		ContentValues row = new ContentValues();
		row.put("type", "0");
		row.put("post_title", "stored");
		db.insert(SQLiteDBHelper.DB_TABLE, null, row);
		// onUpgrade is called directly on the open database with versions 1 to 2, without
		// reopening the helper.
		helper.onUpgrade(db, 1, 2);
		assertEquals(4, DatabaseUtils.queryNumEntries(db, SQLiteDBHelper.DB_TABLE));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, SQLiteDBHelper.DB_TABLE, "post_title = ?", new String[] { "stored" }));
		assertEquals(2, DatabaseUtils.queryNumEntries(db, SQLiteDBHelper.DB_TABLE, "type = ?", new String[] { "2" }));
	}

	@Test
	public void websiteLoadsTheShopsSite() {
		WebsiteActivity website = App.open(WebsiteActivity.class);
		WebView web = (WebView) website.findViewById(R.id.webview);
		// The shadow WebView records the last URL passed to loadUrl, so no page is fetched.
		assertEquals(website.getString(R.string.website_url), shadowOf(web).getLastLoadedUrl());
	}
}
