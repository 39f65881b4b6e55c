/*
 * Opens the page given in the "url" extra in a WebView with JavaScript on, and a back button that
 * closes the screen. Because a WebViewClient is set, links open inside the view, and the filter
 * script runs after each of those pages finishes too.
 */
package com.jallezo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * Shows the page of extra "url"; with extra "filter" it runs Main.filteJS on every page that
 * finishes loading.
 */
public class HotelFlightInfo extends Activity {
	WebView webView;
	boolean filter = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_flight_info);

		String url = getIntent().getStringExtra("url");
		// Only the presence of the extra counts; its value is never read.
		filter = getIntent().hasExtra("filter");

		webView = (WebView) findViewById(R.id.webview);
		// evaluateJavascript needs JavaScript enabled to run the filter script.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (filter) {
					view.evaluateJavascript(Main.filteJS, null);
				}
			}
		});
		webView.loadUrl(url);

		Button backToLast = (Button) findViewById(R.id.back_to_last);
		backToLast.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
