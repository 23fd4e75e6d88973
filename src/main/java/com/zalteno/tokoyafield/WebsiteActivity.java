/*
 * Inflates the website layout and loads the URL from the website_url string resource into its
 * WebView, once per creation.
 */
package com.zalteno.tokoyafield;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebsiteActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website);

		/* ホームページの表示 */
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(getString(R.string.website_url));
	}

}
