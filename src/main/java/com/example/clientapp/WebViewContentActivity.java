/*
 * Sets the content view before looking up the WebView, which findViewById needs, then loads the
 * intent's "url" extra into it.
 */
package com.example.clientapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page named by the extra "url".
 */
public class WebViewContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_content_activity);

		WebView webView = (WebView) findViewById(R.id.content_web_view);
		// Links that the page follows then open in this WebView rather than in another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
