/*
 * Shows the bundled help page: on creation, the layout's web view loads help.html from the app's
 * assets.
 */
package com.brimedex.android.freepassword;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page shipped in the assets.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		((WebView) findViewById(R.id.webview)).loadUrl("file:///android_asset/help.html");
	}
}
