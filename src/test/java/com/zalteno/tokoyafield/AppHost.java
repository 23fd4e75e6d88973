/*
 * Runs the whole app once and prints what each screen shows, instead of asserting. It starts the
 * local shop API server on the posts file, resolves the launcher through the package manager and
 * opens it, then runs its paused download and follows the started intent to the home screen. The
 * coupon and vacancy screens are then opened on the stored rows, and each pager page and list row
 * is printed. The server is stopped in the finally block, whatever fails.
 */
package com.zalteno.tokoyafield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;


import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopapi.ShopApiServer;

/**
 * The app in its host: brings up the shop API replacement on stubs/shopapi/posts.txt, starts the
 * manifest's launcher under Robolectric as Android does, and prints what each screen shows. Run by
 * the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		// startApi also drops the shared database helper first, so what the start screen downloads
		// lands in the database that the later screens read.
		ShopApiServer api = App.startApi(new String(Files.readAllBytes(Paths.get("stubs/shopapi/posts.txt")), "UTF-8"));
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The launch intent's component names the launcher class, and asSubclass fails at once
			// if it is not an Activity; the intent itself is passed so the screen gets what
			// Android would send.
			Activity start = App.open(Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class), launch);
			Dialog loading = ShadowDialog.getLatestDialog();
			System.out.println("started " + start.getLocalClassName() + ", loading dialog shown: "
					+ (loading != null && loading.isShowing()));
			// Until this runs, the AsyncTask work waits in App's paused executor, which is why the
			// dialog above can still be showing.
			App.runBackgroundWork();
			System.out.println("loading dialog shown: " + loading.isShowing());
			Intent next = shadowOf(start).getNextStartedActivity();
			System.out.println("opened " + next.getComponent().getShortClassName());
			App.open(HomePageActivity.class, next);

			ViewPager pager = (ViewPager) App.open(CouponActivity.class).findViewById(R.id.pager);
			System.out.println("coupon screen, " + pager.getAdapter().getCount() + " pages:");
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				// Without smooth scrolling the pager jumps straight to page i; the idle lets
				// layout settle before shown() looks for the page.
				pager.setCurrentItem(i, false);
				App.idle();
				View page = shown(pager);
				System.out.println("  " + App.text(page, R.id.coupon_title) + " | "
						+ App.text(page, R.id.start) + App.text(page, R.id.kara) + App.text(page, R.id.end)
						+ " | " + App.text(page, R.id.coupon_content).replace("\n", " / "));
			}
			ListView list = (ListView) App.open(VacancyActivity.class).findViewById(R.id.listview);
			System.out.println("vacancy screen, " + list.getCount() + " rows:");
			for (int i = 0; i < list.getCount(); i++) {
				// Each row is built from the adapter rather than taken from the list's children,
				// which covers rows the ListView has not laid out.
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("  " + App.text(row, R.id.seat_date) + " | " + App.text(row, R.id.seat_title)
						+ " | " + App.text(row, R.id.seat_content).replace("\n", " / "));
			}
		} finally {
			api.stop();
		}
	}

	/** The page that the pager shows: of the pages it holds, the one laid out where it has scrolled to. */
	private static View shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages are laid out side by side, so the shown page is the one whose left edge, less
			// the padding, equals the scroll offset. For example, with no padding and pages 480
			// wide, page 1 sits at left 480 and matches scrollX 480.
			if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
				return page;
			}
		}
		// Reached only if no child sits at the current scroll offset.
		throw new IllegalStateException("no page where the pager has scrolled to");
	}
}
