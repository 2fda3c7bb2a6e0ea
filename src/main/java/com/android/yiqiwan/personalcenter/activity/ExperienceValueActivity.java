/*
 * Shows a fixed web page about experience points, with JavaScript on, and closes on the back
 * button.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.general.contants.UrlConstants;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;

/**
 * 经验值说明
 */
public class ExperienceValueActivity extends BaseActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_experience_value);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the links the page follows inside this WebView rather than
		// handing them to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(UrlConstants.EXPERIENCE_VALUE);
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
