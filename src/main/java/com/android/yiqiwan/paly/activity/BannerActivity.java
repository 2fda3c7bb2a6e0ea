/*
 * Shows a banner's page in a WebView, titled from the Banner passed in the intent extra "banner".
 * Network images are blocked while the page loads and unblocked when it finishes. Navigations
 * whose URL contains wx/product-details are not loaded in the WebView; the productGuid query value
 * is taken from the URL and getActivityV3 is requested, and on success the URL, guid and owner
 * details are handed to PlayDetailsWebActivity. The back control finishes the activity.
 */
package com.android.yiqiwan.paly.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Banner;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerActivity extends BaseActivity {
	private Banner banner;
	private WebView webView;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_banner);
	}

	@Override
	public void init() {
		banner = (Banner) getIntent().getSerializableExtra("banner");
		findViewById(R.id.back).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(banner.getTitle());
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Blocking network images first lets the page text render before images are fetched;
		// onPageFinished lifts the block.
		webView.getSettings().setBlockNetworkImage(true);
		webView.loadUrl(banner.getPage_url());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = false;
				Pattern p = Pattern.compile("wx/product-details");
				Matcher m = p.matcher(url);
				if (m.find()) {
					String product_guid = getProductGuid(url);
					// An empty or absent guid sends no request.
					if (!TextUtils.isEmpty(product_guid)) {
						getActivityData(product_guid, url);
					}
					// Matching URLs are consumed even without a productGuid, so the WebView never
					// navigates to a product page itself.
					handled = true;
				}
				return handled;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Lifting the block after the page finishes lets the deferred images load.
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The group takes everything after "productGuid=" up to the next parameter. For example,
	 * "a?productGuid=42&x=1" gives "42". The result is null when the key is absent.
	 */
	public String getProductGuid(String url) {
		Pattern p = Pattern.compile("productGuid=([^&]*)");
		Matcher m = p.matcher(url);
		String product_guid = null;
		if (m.find()) {
			product_guid = m.group(1);
		}
		return product_guid;
	}

	/**
	 * 获取玩详情接口3
	 * 
	 * @param product_guid
	 * @param url
	 */

	private void getActivityData(final String product_guid, final String url) {
		// 获取token
		User user = LocalCache.getInstance(BannerActivity.this)
				.getUserLoginInfo();
		// A logged-out user still sends the request, with a null token.
		String token = user == null ? null : user.getToken();
		JSONObject object = new JSONObject();
		try {
			object.put("product_guid", product_guid);
			BaseTask task = new BaseTask(BannerActivity.this, token,
					"getActivityV3", object) {

				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							// 获取数据并转换成json对象
							JSONObject json = new JSONObject(result);
							int error_code = json.optInt("code", -1);
							String error_message = json.optString("codeDesc",
									"");
							if (error_code == 0) {
								// 获取发起人
								JSONObject owner_obj = json
										.optJSONObject("owner");
								// Details open only when code is 0 and the reply has an owner
								// object; a success without an owner does nothing.
								if (owner_obj != null) {
									String from_user_name = owner_obj
											.optString("user_name", "");
									String palyer_user_guid = owner_obj
											.optString("user_guid", "");
									Intent detailsIntent = new Intent(
											BannerActivity.this,
											PlayDetailsWebActivity.class);
									// The intercepted URL and guid travel with the owner's name
									// and guid as extras.
									detailsIntent.putExtra("url", url);
									detailsIntent.putExtra("productguid",
											product_guid);
									detailsIntent.putExtra("palyer_user_guid",
											palyer_user_guid);
									detailsIntent.putExtra("from_user_name",
											from_user_name);
									startActivity(detailsIntent);
								}
							} else {
								// A non-zero or missing code (read as -1) shows codeDesc in a
								// toast.
								Toast.makeText(BannerActivity.this,
										error_message, Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							SmartLog.w(TAG, "获取玩详情失败", e);
							e.printStackTrace();
						}
					}

				}
			};
			task.run();
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取玩详情失败", e);
			e.printStackTrace();
		}

	}
}
