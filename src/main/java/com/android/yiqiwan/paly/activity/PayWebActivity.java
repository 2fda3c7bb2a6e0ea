package com.android.yiqiwan.paly.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.general.contants.UrlConstants;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;

/**
 * 支付: the payment page for the order "order_guid". When the page goes on to the pay-success
 * address, the order is paid: the success screen opens for the play "productguid" and this one
 * closes with RESULT_OK.
 */
public class PayWebActivity extends BaseActivity {

	private WebView webView;
	private String productguid;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_pay_web);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		productguid = getIntent().getStringExtra("productguid");
		String order_guid = getIntent().getStringExtra("order_guid");
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A prefix match, so the success address with any query after it also counts as
				// paid. Returning true keeps the WebView from loading the success page itself.
				if (url.startsWith(UrlConstants.PAY_SUCCESS_URL)) {
					Intent intent = new Intent(PayWebActivity.this, PaySuccessActivity.class);
					intent.putExtra("title", "支付成功");
					intent.putExtra("productguid", productguid);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
					return true;
				}
				return false;
			}
		});
		// PAY_URL must already hold a query, since the parameters are added with "&". The order
		// guid is encoded so an "&" or "=" inside it cannot split the query.
		webView.loadUrl(UrlConstants.PAY_URL + "&order_guid=" + Uri.encode(order_guid) + "&os=android");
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
