package com.zalteno.tokoyafield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import shopapi.ShopApiServer;

/** Drives the app's screens the way a user does, against the shop API replacement. */
final class App {

	/** Holds the screens' AsyncTask work until {@link #runBackgroundWork()}. */
	private static PausedExecutorService background;
	static Path posts;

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

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Starts the API replacement where the app's settings point, serving the given posts. The
	 * app's shared database helper outlives a test, so it is dropped here for a fresh database.
	 */
	static ShopApiServer startApi(String data) throws Exception {
		Field instance = SQLiteDBHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		posts = Files.createTempFile("posts", ".txt");
		writePosts(data);
		// jm_api_domain names no port: the API is on the default HTTP port.
		return ShopApiServer.start(80, RuntimeEnvironment.getApplication().getString(R.string.jm_api_path), posts);
	}

	static void writePosts(String data) throws IOException {
		Files.write(posts, data.getBytes(StandardCharsets.UTF_8));
	}
}
