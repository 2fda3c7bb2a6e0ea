/*
 * Shows a server-rendered preview of a play in a WebView. setContentView builds the WebView and
 * adds it to the R.id.ll container. init reads productGuid, closes at once if it is empty, and
 * otherwise loads the toProductDetail page with JavaScript on and the login token as an extra
 * header.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;

import java.util.Collections;

public class PreviewWebActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_preview);
		LinearLayout ll=(LinearLayout) findViewById(R.id.ll);
		// Created in code rather than in the layout, and it has to exist before init, which uses
		// it.
		webView = new WebView(PreviewWebActivity.this);
		ll.addView(webView);
	}
	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(PreviewWebActivity.this);
		String productGuid = getIntent().getStringExtra("productGuid");

		User user = LocalCache.getInstance(PreviewWebActivity.this).getUserLoginInfo();
		String token=null;
		if(user!=null){
			token=user.getToken();
		}
		
		if(TextUtils.isEmpty(productGuid)){
			finish();
		}else{
			// The token goes in a request header, not in the URL; a missing login sends "null".
			String url = "https://api.playtogether.example/api?func=toProductDetail&productGuid="+productGuid;
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url, Collections.singletonMap("token", token));
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to a browser.
			webView.setWebViewClient(new WebViewClient());
		}	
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
