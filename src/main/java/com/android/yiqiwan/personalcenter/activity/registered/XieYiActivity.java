/*
 * Shows the user agreement page in a WebView built in code and added to the layout's container,
 * with JavaScript enabled; back finishes the activity.
 */
package com.android.yiqiwan.personalcenter.activity.registered;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.general.contants.UrlConstants;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;

/**
 * 用户协议
 */
public class XieYiActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_xieyi);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		webView = new WebView(XieYiActivity.this);
		ll.addView(webView);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(XieYiActivity.this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(UrlConstants.XIEYI_URL);
		// With a WebViewClient set, links open inside this WebView instead of in an external
		// browser.
		webView.setWebViewClient(new WebViewClient());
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
