package com.android.yiqiwan.chat.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;

/**
 * A group's page on the web: "type" 1 is its play's schedule, 2 my travel note of it; "url" is
 * the page. "productguid" (and for a note "shineguid") name what it shows.
 */
public class ToViewTripActivity extends BaseActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_toviewtrip);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getIntent().getIntExtra("type", 1) == 2
				? R.string.chat_check_the_travel : R.string.chat_check_the_schedule);
		WebView webView = (WebView) findViewById(R.id.webview);
		// JavaScript is on, so script-driven pages work.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this screen too.
		webView.setWebViewClient(new WebViewClient());
		// Loads whatever the "url" extra holds, as given.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// Only the back button is handled here.
			finish();
		}
	}
}
