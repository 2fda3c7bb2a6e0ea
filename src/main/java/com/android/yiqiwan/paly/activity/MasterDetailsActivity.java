/*
 * Shows another user's profile as a web page and lets the logged-in user follow or unfollow them,
 * add them as a favourite, message them, share the profile, or edit their own profile. init reads
 * the login user and the target guid from the intent, then loads the page with the token sent as a
 * header. It sends product-detail links to PlayDetailsWebActivity and then asks the server for the
 * relation between the two users. That reply fills friend_status, favor_status and isMyFriend,
 * which onClick reads and which changeNet and changeLove update after their own server calls
 * succeed. Every server call is skipped when no user is logged in.
 */
package com.android.yiqiwan.paly.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.message.activity.SendDirectMessageActivity;
import com.android.yiqiwan.personalcenter.activity.modifieddata.EditDataActivity;
import com.android.yiqiwan.share.ShareActivity;
import com.android.yiqiwan.task.BaseTask;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterDetailsActivity extends BaseActivity {
	/**
	 * Guid of the profile being shown, taken from the intent; it is sent as to_guid and
	 * favor_user_guid, and compared with the login user's guid to decide whether the edit button
	 * shows.
	 */
	private String user_guid;
	/**
	 * Logged-in user from LocalCache; when it is null, getData, getUserRelation, changeNet and
	 * changeLove all return without sending anything.
	 */
	private User user;
    private LinearLayout ll_letter;
    private LinearLayout ll_love;
    private LinearLayout ll_friend;
    private LinearLayout ly_edit;
    private String token;
    private String from_user_name;
    private WebView webView;
    private ImageView iv_friend;
    private ImageView iv_love;
    private TextView tv_friendHint;
    /**
     * 1未关注，2已关注,3互相关注
     */
    private int friend_status;
    /**
     * Set from "attentionMe" in the friendStatus reply; when following from status 1 it decides
     * whether the new status is 3 (mutual) or 2.
     */
    private boolean isMyFriend;
    /**
     * 1未收藏，2已收藏
     */
    private int favor_status;

	@Override
	public void setContentView() {
		
		setContentView(R.layout.activity_masterdetails);
	 	webView=(WebView)findViewById(R.id.webView);
	 	webView.getSettings().setJavaScriptEnabled(true);
	 	// Images stay blocked until onPageFinished clears this flag, so the page text loads before
	 	// any network image.
	 	webView.getSettings().setBlockNetworkImage(true); 
		
	}

	@Override
	public void init() {
		user = LocalCache.getInstance(this).getUserLoginInfo();
		if(user!=null){
			token = user.getToken();
		}
		
		// Only passed on, to the product-details and direct-message screens.
		from_user_name = this.getIntent().getStringExtra("from_user_name");
		user_guid = this.getIntent().getStringExtra("user_guid");
		
		ly_edit = (LinearLayout) findViewById(R.id.edit);
		ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
		ll_love = (LinearLayout) findViewById(R.id.ll_love);
		ll_letter=(LinearLayout) findViewById(R.id.ll_letter);
		iv_love=(ImageView)findViewById(R.id.iv_love);
		iv_friend = (ImageView) findViewById(R.id.iv_friend);
		tv_friendHint = (TextView) findViewById(R.id.tv_masterdetails_friend_hint);
		
		ll_friend.setOnClickListener(this);
		ll_love.setOnClickListener(this);
		ll_letter.setOnClickListener(this);
		ly_edit.setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing "wx/product-details" returns true, so the WebView never
				// navigates to it itself; the details screen opens only if a productGuid parameter
				// was found. All other URLs return false and load in place.
				boolean handled = false;
				Pattern p = Pattern.compile("wx/product-details"); 
				Matcher m = p.matcher(url);
				if (m.find()) {
					String product_guid = getProductGuid(url);
					if (!TextUtils.isEmpty(product_guid)) {
						Intent intent = new Intent(MasterDetailsActivity.this,
								PlayDetailsWebActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("palyer_user_guid", user_guid);
						intent.putExtra("productguid", product_guid);
						intent.putExtra("from_user_name", from_user_name);
						startActivity(intent);
					}
					handled = true;
				}
				return handled;
			}
			});
		
		// The token goes out as an extra HTTP header named "token"; it is null when nobody is
		// logged in.
		webView.loadUrl(
				"https://api.app-service.example/api?func=toUserHome" + "&os="
						+ "android" + "&userGuid=" + user_guid, Collections.singletonMap("token", token));

		
		user=LocalCache.getInstance(this).getUserLoginInfo();
		// The edit button only appears on the user's own profile, and getData then refreshes the
		// cached User so the edit screen gets current values.
		if (user!=null && user_guid.equals(user.getUserGuid())) {
			ly_edit.setVisibility(View.VISIBLE);
			getData();
		} 
		// Runs for every profile, so the follow and favourite icons reflect the server state.
		getUserRelation();
	}
	/**
	 * Sends "userDetail" for user_guid. A code of 0 hands the raw reply to setData, and any other
	 * code shows codeDesc as a toast. A reply without "code" counts as -1, an error, and an empty
	 * reply is ignored.
	 */
	private void getData() {
		if (null != user) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("user_guid", user_guid);
				new BaseTask(this, user.getToken(), "userDetail",
						obj) {

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt(
										"code", -1);
								String error_message = jsonObject
										.optString(
												"codeDesc",
												"");
								if (error_code == 0) {
									setData(result);

								} else {
									Toast.makeText(MasterDetailsActivity.this,
											error_message, Toast.LENGTH_SHORT)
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
	}
	/**
	 * Copies four fields into the cached User in order; getString throws on a missing key. For
	 * example, a reply without "tags" updates the nick name but leaves introduction and head image
	 * unchanged.
	 */
	protected void setData(String result) {
		
		try {
			JSONObject obj=new JSONObject(result);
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
		final Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			intent = new Intent(this, ShareActivity.class);
			intent.putExtra("type", 1001);
			intent.putExtra("id", user_guid);
			startActivity(intent);
			break;
		case R.id.ll_friend:
			// Status 1 sends follow, and 2 or 3 send unfollow. Status 0, before the relation reply
			// arrives or with no login, sends nothing. The current status is passed so the
			// callback knows which change was made.
			switch (friend_status) {
			case 1:
				changeNet("follow", friend_status);
				break;
			case 2:
				changeNet("unfollow", friend_status);
				break;
			case 3:
				changeNet("unfollow", friend_status);
				break;
			default:
				break;
			}
			break;
		case R.id.edit:
			// 编辑资料
			Intent editIntent = new Intent(this, EditDataActivity.class);
			// Passes the User object that setData fills; if the userDetail reply has not arrived
			// yet, it still holds the cached values.
			editIntent.putExtra("user", user);
			startActivity(editIntent);
			break;
		case R.id.ll_letter:
			intent = new Intent(this, SendDirectMessageActivity.class);
			intent.putExtra("from_user_name", from_user_name);
			intent.putExtra("from_user_guid", user_guid);
			startActivity(intent);
			break;
		case R.id.ll_love:
			// 收藏
			if (favor_status == 1) {
				changeLove();
				break;
			}
		default:
			break;
		}

	}

	/**
	 * Sends "friendStatus" with the shown and own guid. On code 0 it stores the three relation
	 * values and sets the icons and hint text. optInt yields 0 for a missing key, and values
	 * outside 1–3 or 1–2 leave the views as the layout defines them.
	 */
	private void getUserRelation() {
		if (null != user) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("user_guid", user_guid);
				obj.put("my_guid", user.getUserGuid());
				new BaseTask(this, user.getToken(), "friendStatus",
						obj) {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt(
										"code", -1);
								String error_message = jsonObject
										.optString(
												"codeDesc",
												"");
								if (error_code == 0) {
									friend_status = jsonObject
											.optInt("friend_status");
									favor_status = jsonObject
											.optInt("favor_status");
									isMyFriend = jsonObject.optBoolean(
											"attentionMe", false);
									switch (friend_status) {
									case 1:
										iv_friend.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.master_add));
										tv_friendHint.setText("好友");
										break;
									case 2:
										iv_friend.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.master_true));
										tv_friendHint.setText("已加好友");
										break;
									case 3:
										iv_friend.setImageDrawable(getResources()
												.getDrawable(R.drawable.master_mutual));
										tv_friendHint.setText("互为好友");
										break;
									}
									switch (favor_status) {
									case 1:
										iv_love.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.heart_hollow));
										break;
									case 2:
										iv_love.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.heart_solid));
										break;
									}

								} else {
									Toast.makeText(MasterDetailsActivity.this,
											error_message, Toast.LENGTH_SHORT)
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

	}

	/**
	 * Both user_guid and from_guid carry the login user's guid and to_guid the shown user. status
	 * is final so the callback switches on the value at click time, not on friend_status, which it
	 * rewrites.
	 */
	private void changeNet(String operation, final int status) {
		if (null != user) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("operation", operation);
				obj.put("user_guid", user.getUserGuid());
				obj.put("from_guid", user.getUserGuid());
				obj.put("to_guid", user_guid);
				new BaseTask(this, user.getToken(), "friend", obj) {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt(
										"code", -1);
								String error_message = jsonObject
										.optString(
												"codeDesc",
												"");
								if (error_code == 0) {
									// Following from 1 gives 3 with the mutual icon if isMyFriend,
									// otherwise 2. Unfollowing from 2 or 3 always returns to 1
									// with the add icon.
									switch (status) {
									case 1:
										// 未关注状态
										if (isMyFriend) {
											iv_friend.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.master_mutual));
											friend_status = 3;
											tv_friendHint.setText("互为好友");
										} else {
											iv_friend.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.master_true));
											friend_status = 2;
											tv_friendHint.setText("已加好友");
										}
										break;
									case 2:
										iv_friend.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.master_add));
										friend_status = 1;
										tv_friendHint.setText("好友");
										break;
									case 3:
										// 互相关注状态
										iv_friend.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.master_add));
										friend_status = 1;
										tv_friendHint.setText("好友");
										break;
									}
								} else {
									Toast.makeText(MasterDetailsActivity.this,
											error_message, Toast.LENGTH_SHORT)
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
	}
	
	/**
	 * Returns the text after the first "productGuid=" up to the next '&' or the end, or null when
	 * absent. For example, "...?productGuid=ab12&x=1" gives "ab12", and "productGuid=&x=1" gives
	 * "", which the caller treats as no guid.
	 */
	public String getProductGuid(String url) {
		String product_guid = null;
		Pattern p = Pattern.compile("productGuid=([^&]*)");
		Matcher m = p.matcher(url);
		if (m.find()) {
			product_guid = m.group(1);
		}
		return product_guid;
	}
	
	/**
	 * Sends "userFavorUser" for the shown user. On code 0 it shows the solid heart and sets
	 * favor_status to 2, which stops onClick from calling this again.
	 */
	private void changeLove() {
		if (null != user) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("favor_user_guid", user_guid);
				new BaseTask(this, user.getToken(),
						"userFavorUser", obj) {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt(
										"code", -1);
								String error_message = jsonObject
										.optString(
												"codeDesc",
												"");
								if (error_code == 0) {
									iv_love.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.heart_solid));
									favor_status = 2;
								} else {
									Toast.makeText(MasterDetailsActivity.this,
											error_message, Toast.LENGTH_SHORT)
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
	}
}
