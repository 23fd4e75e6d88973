/*
 * Opens an external map app at the fixed geo coordinates and postal query, limited to the maps
 * package named below; any exception is swallowed, so this screen stays open on its layout.
 */
package com.zalteno.tokoyafield;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MapActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.map);

		/* 地図アプリの起動 */
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:" + "35.0000000,139.0000000" + "?q="
							+ "〒000-0000+架空県見本市例町１"));
			intent.setPackage("com.google.android.apps.maps");
			startActivity(intent);
		} catch (Exception e) {
		}

	}
	
}
