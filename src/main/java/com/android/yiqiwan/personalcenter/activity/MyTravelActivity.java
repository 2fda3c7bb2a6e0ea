package com.android.yiqiwan.personalcenter.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;

/**
 * 游记 / 行程: the web page at "url", one of my travel notes or a play I signed up for.
 */
public class MyTravelActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_my_travel);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links opened inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		// Loads the caller's "url" extra as given.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
