/*
 * Shows a user's home page in a WebView, loading the server page for the "user_guid" extra with
 * the login token as a header. If that guid is the logged-in user's own, an edit button appears.
 * "userDetail" is fetched to update the User's nickname, tags, introduction and head image, and
 * the edit button passes that User to EditDataActivity. Links to product-detail pages are caught:
 * the product guid is taken from the link and "getActivityV3" is requested. When an owner is
 * returned, PlayDetailsWebActivity opens with the link, the guids and the owner's user_name.
 */
package com.android.yiqiwan.personalcenter.activity.modifieddata;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.paly.activity.PlayDetailsWebActivity;
import com.android.yiqiwan.share.ShareActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情
 */
public class PersonalDetailsActivity extends BaseActivity {
	private WebView webView;

	// 用户自己
	private User user;
	// 用户Token
	private String token;
	// 该页面用户ID
	private String user_guid;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_personal_details);
	}

	@Override
	public void init() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Network images stay blocked until onPageFinished unblocks them, so the page text shows
		// first.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setUseWideViewPort(false);
		findViewById(R.id.ll_personal_detail_back).setOnClickListener(this);
		findViewById(R.id.ll_personal_detail_share).setOnClickListener(this);
		// The logged-in User can be null. token then stays null and the page loads with a null
		// token header.
		user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null)
			token = user.getToken();
		user_guid = getIntent().getStringExtra("user_guid");
		// The "user_guid" extra is read without a null check, so callers must supply it. Only an
		// exact match with the logged-in guid counts as "this is me".
		if (user != null && user_guid.equals(user.getUserGuid())) {// 是当前用户
			findViewById(R.id.ll_personal_detail_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_personal_detail_edit).setOnClickListener(this);
			getData();
		} else {// 不是当前用户
			findViewById(R.id.ll_personal_detail_more).setVisibility(View.GONE);
			findViewById(R.id.ll_personal_detail_more).setOnClickListener(this);
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading product-detail links itself. Every
				// other URL returns false and loads in place.
				boolean result = false;
				Pattern p = Pattern.compile("wx/product-details");
				Matcher m = p.matcher(url);
				if (m.find()) {
					result = true;
					String product_guid = getProductGuid(url);
					// If the guid is missing or empty, the link is still caught and nothing opens.
					if (!TextUtils.isEmpty(product_guid))
						getActivityData(product_guid, url);
				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

		});
		// The token is sent as an HTTP header named "token", not as a query parameter.
		webView.loadUrl("https://api.app-host.example/api?func=toUserHome&os=android&userGuid=" + user_guid,
				Collections.singletonMap("token", token));
	}

	// 获取当前用户数据
	private void getData() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("user_guid", user_guid);
			new BaseTask(PersonalDetailsActivity.this, token, "userDetail", obj) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								setData(result);
							} else {
								Toast.makeText(PersonalDetailsActivity.this, error_message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setData(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// getString throws when a key is missing. Setters that already ran keep their new
			// values and the later ones are skipped.
			user.setNickName(obj.getString("nick_name"));
			user.setTags(obj.getString("tags"));
			user.setIntroduction(obj.getString("introduction"));
			user.setHeadImage(obj.getString("head_image"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 返回
		case R.id.ll_personal_detail_back:
			finish();
			break;
		// 分享
		case R.id.ll_personal_detail_share:
			intent = new Intent(PersonalDetailsActivity.this, ShareActivity.class);
			intent.putExtra("type", 1001);
			intent.putExtra("id", user_guid);
			startActivity(intent);
			break;
		// 编辑按钮
		case R.id.ll_personal_detail_edit:
			intent = new Intent(PersonalDetailsActivity.this, EditDataActivity.class);
			// This passes whatever getData has stored so far. It uses startActivity, so no edited
			// User comes back here.
			intent.putExtra("user", user);
			startActivity(intent);
			break;

		default:
			break;

		}
	}

	/**
	 * 获取活动详情Guid
	 */
	public String getProductGuid(String url) {
		String result = null;
		// For "...?productGuid=abc&x=1" group 1 is "abc". For "productGuid=&" it is the empty
		// string, which the caller skips.
		Pattern p = Pattern.compile("productGuid=([^&]*)");
		Matcher m = p.matcher(url);
		if (m.find()) {
			result = m.group(1);
		}
		return result;
	}

	// 获取详情信息
	private void getActivityData(final String product_guid, final String url) {
		// Reads the logged-in User again instead of using the field. If no one is logged in, the
		// token is null.
		User loginUser = LocalCache.getInstance(PersonalDetailsActivity.this).getUserLoginInfo();
		String token = loginUser != null ? loginUser.getToken() : null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_guid", product_guid);
			new BaseTask(PersonalDetailsActivity.this, token, "getActivityV3", jsonObject) {
				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								// The details screen opens only when "owner" is present. Otherwise
								// nothing happens and no message is shown.
								JSONObject ownerJson = jsonObject.optJSONObject("owner");
								if (ownerJson != null) {
									String from_user_name = ownerJson.optString("user_name", "");
									Intent intent = new Intent(PersonalDetailsActivity.this,
											PlayDetailsWebActivity.class);
									intent.putExtra("url", url);
									intent.putExtra("productguid", product_guid);
									// Passes the guid of the user whose page this is, not the
									// product owner's.
									intent.putExtra("palyer_user_guid", user_guid);
									intent.putExtra("from_user_name", from_user_name);
									startActivity(intent);

								}
							} else {
								Toast.makeText(PersonalDetailsActivity.this, error_message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							SmartLog.w(PersonalDetailsActivity.this.TAG, "获取玩详情失败", e);
							e.printStackTrace();
						}
					}

				};
			}.run();

		} catch (JSONException e) {
			SmartLog.w(TAG, "获取玩详情失败", e);
			e.printStackTrace();
		}
	}
}
