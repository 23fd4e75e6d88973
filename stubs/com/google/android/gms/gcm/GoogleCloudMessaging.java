/*
 * Stand-in for Google Play services' GoogleCloudMessaging: no registry serves it and Google's
 * push service can't be reached here. It keeps only the members MainActivity calls and makes a
 * registration id from its input (the app's package and the sender ids) instead of asking a server.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		String source = context.getPackageName() + ":" + String.join(",", senderIds);
		return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
