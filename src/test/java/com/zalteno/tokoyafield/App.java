package com.zalteno.tokoyafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shopapi.ShopApiServer;

/** Drives the app's screens the way a user does, against the shop API replacement. */
final class App {

	/** Holds the screens' AsyncTask work until {@link #runBackgroundWork()}. */
	private static PausedExecutorService background;
	private static Path posts;

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static void runBackgroundWork() {
		background.runAll();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view and returns the screen or app that the tap started, if any. */
	static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	static NetworkInfo disconnected() {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
	}

	/** The screen told the user there is no network, with its marks, and closed without loading. */
	static void assertClosedForNetwork(Activity screen, String marks) {
		assertEquals(screen.getString(R.string.no_network_message) + marks, ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Without an active network ("!"), then with one not connected ("!!"), a logo tap closes the screen. */
	static void assertLogoNeedsANetwork(Class<? extends Activity> screen) {
		String marks = "!";
		for (NetworkInfo network : new NetworkInfo[] { null, disconnected() }) {
			network(network);
			Activity activity = open(screen);
			activity.findViewById(R.id.header_logo).performClick();
			assertClosedForNetwork(activity, marks);
			marks += "!";
		}
	}

	/**
	 * Opens the screen with the API replacement serving nothing, edits its data file to the given
	 * posts, taps the header logo and lets the download run; returns the screen it opened.
	 */
	static Intent refresh(Class<? extends Activity> screen, String data) throws Exception {
		ShopApiServer api = startApi("");
		try {
			Activity activity = open(screen);
			writePosts(data);
			activity.findViewById(R.id.header_logo).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			runBackgroundWork();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			return shadowOf(activity).getNextStartedActivity();
		} finally {
			api.stop();
		}
	}

	/** Lets another app open the given scheme's addresses. */
	static void handles(String scheme) throws Exception {
		ComponentName app = new ComponentName("com.example." + scheme, "com.example." + scheme + ".View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		manager.addActivityIfNotPresent(app);
		manager.addIntentFilterForActivity(app, filter);
	}

	static void network(NetworkInfo active) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(active);
	}

	/** Installs another app, known to the package manager by its package name. */
	static void install(String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	/** Installs Twitter as the second of two apps that take shared text. */
	static void installTwitter() {
		install("com.twitter.android");
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
		for (String name : new String[] { "com.example.mail.Compose", "com.twitter.android.composer.twitterComposer",
				"com.twitter.android.DMActivity.twitter" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.name = name;
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = name.substring(0, name.lastIndexOf('.'));
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(share, info);
		}
	}

	/** The footer's map button hands a geo address to Google Maps. */
	static void assertMaps(Intent map) {
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo", map.getData().getScheme());
		assertEquals("com.google.android.apps.maps", map.getPackage());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Starts the API replacement where the app's settings point, serving the given posts. The
	 * app's shared database helper outlives a test, so it is dropped here for a fresh database.
	 */
	static ShopApiServer startApi(String data) throws Exception {
		freshDatabase();
		posts = Files.createTempFile("posts", ".txt");
		writePosts(data);
		// jm_api_domain names no port: the API is on the default HTTP port.
		return ShopApiServer.start(80, RuntimeEnvironment.getApplication().getString(R.string.jm_api_path), posts);
	}

	/** Drops the app's shared database helper, which outlives a test, so the app writes where it reads. */
	static void freshDatabase() throws Exception {
		Field instance = SQLiteDBHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static void writePosts(String data) throws IOException {
		Files.write(posts, data.getBytes(StandardCharsets.UTF_8));
	}
}
