/*
 * Tests the home screen: dialing the shop, the three share buttons with and without their apps
 * installed, the footer, and the confirm dialog in front of the privacy link. INTRODUCTION is
 * shared with CouponTest, whose share buttons send the same text.
 */
package com.zalteno.tokoyafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, HomePageActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The exact text the share buttons send, with \r\n line breaks; the messaging test URL-encodes
	 * it as UTF-8 to build the expected address.
	 */
	static final String INTRODUCTION = "ヘアサロン見本の公式アプリでクーポンと空き状況をご覧いただけます。\r\n"
			+ "Android版：app.salon.example/android\r\niPhone版：http://app.salon.example/ios/";

	@Test
	public void reserveDialsTheShop() {
		// ACTION_DIAL only opens the dialer with the number filled in, so the test checks the
		// action as well as the number.
		Intent dial = App.tap(App.open(HomePageActivity.class), R.id.reserve);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000-0000-0000", dial.getDataString());
	}

	@Test
	public void shareButtonsSayWhenTheAppIsNotInstalled() {
		HomePageActivity home = App.open(HomePageActivity.class);
		for (int button : new int[] { R.id.line, R.id.facebook, R.id.twitter }) {
			// The toast record is reset for each button, so each check sees that button's own
			// toast and not an earlier one.
			ShadowToast.reset();
			// No app is installed, so the tap starts nothing and only the not_install_package
			// toast appears.
			assertNull(App.tap(home, button));
			assertEquals(home.getString(R.string.not_install_package), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void shareButtonsHandTheIntroductionToTheInstalledApp() throws Exception {
		App.install("jp.naver.line.android");
		App.install("com.facebook.katana");
		App.installTwitter();
		HomePageActivity home = App.open(HomePageActivity.class);

		assertEquals("line://msg/text/" + URLEncoder.encode(INTRODUCTION, "utf-8"), App.tap(home, R.id.line).getDataString());

		// This share intent goes to a named package and carries only the app address as its text,
		// not the full introduction.
		Intent facebook = App.tap(home, R.id.facebook);
		assertEquals(Intent.ACTION_SEND, facebook.getAction());
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals("http://app.salon.example/android/", facebook.getStringExtra(Intent.EXTRA_TEXT));

		// installTwitter lists the composer as the second of two share handlers, so the screen has
		// to pick that activity out by name.
		Intent twitter = App.tap(home, R.id.twitter);
		assertEquals("com.twitter.android.composer.twitterComposer", twitter.getComponent().getClassName());
		assertEquals(INTRODUCTION, twitter.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void footerOpensVacancyCouponMapAndWebsite() {
		HomePageActivity home = App.open(HomePageActivity.class);
		assertEquals(VacancyActivity.class.getName(), App.tap(home, R.id.footer_vacancy).getComponent().getClassName());
		assertEquals(CouponActivity.class.getName(), App.tap(home, R.id.footer_coupon).getComponent().getClassName());
		App.assertMaps(App.tap(home, R.id.footer_map));
		assertEquals(WebsiteActivity.class.getName(), App.tap(home, R.id.footer_website).getComponent().getClassName());
	}

	@Test
	public void privacyLinkAsksBeforeOpeningThePolicy() {
		HomePageActivity home = App.open(HomePageActivity.class);
		// The link starts nothing by itself; it only raises a dialog with the dialog_message_web
		// text.
		assertNull(App.tap(home, R.id.privacy_link));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.dialog_message_web), shadowOf(dialog).getMessage());
		// Declining must leave no started activity, and this is checked before the link is tapped
		// again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertNull(shadowOf(home).getNextStartedActivity());

		App.tap(home, R.id.privacy_link);
		// Accepting the second dialog opens the policy page with a plain view intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://privacy.example/privacy/?team=3&id=1", web.getDataString());
	}
}
