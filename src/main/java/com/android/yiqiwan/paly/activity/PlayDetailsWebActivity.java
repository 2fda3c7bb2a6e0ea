/*
 * Shows a product page in a WebView and, next to it, asks the server for the same product with a
 * "getActivity" request, building a Play object that drives the native price label, the sign-up or
 * onlooker bar and an owner-only edit button. Play stays null until that request succeeds, and
 * every click handler that needs it checks for null first. The chat and onlooker buttons run a
 * "chatMember" lookup, then either open the group chat at once or first send "joinActivity" and
 * open it on success. Returning from the edit screen with request code 0 runs init again, which
 * reloads the page and the data.
 */
package com.android.yiqiwan.paly.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.Price;
import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.TravelInfo;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.activity.outmoded.ChatAndSealActivity;
import com.android.yiqiwan.paly.atravel.activity.AtravelActivity;
import com.android.yiqiwan.paly.atravel.activity.AwatchActivity;
import com.android.yiqiwan.share.ShareActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayDetailsWebActivity extends BaseActivity {
	/**
	 * Assigned in setContentView with network images blocked; init dereferences it, so
	 * setContentView has to run before init.
	 */
	private WebView webView;
	private LinearLayout ly_edit;
	private TextView tv_price;
	
	private String url;
	private String productguid;

	/**
	 * Null until a getActivity reply with code 0 arrives; it can be left partly filled if parsing
	 * fails after it is created.
	 */
	private Play play;
	

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_playdetailsweb);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Blocking images lets the page text load first; the WebViewClient set in init unblocks
		// them when a page finishes.
		webView.getSettings().setBlockNetworkImage(true);
	}

	@Override
	public void init() {
		// The url extra gets "&os=android&token=..." appended, so it must already carry a query
		// string, e.g. "...?id=5" becomes "...?id=5&os=android&token=abc".
		url = getIntent().getStringExtra("url");
		productguid = getIntent().getStringExtra("productguid");
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		// With no cached user nothing is loaded, no listeners are bound and getData is not called,
		// so play stays null and the screen stays empty.
		if (user != null) {
			String token = user.getToken();
			webView.loadUrl(url + "&os=android" + "&token=" + token);
			webView.setWebViewClient(new WebViewClient() {
				// Runs for each page that finishes, including later navigations; setting the flag
				// to false again each time has no further effect.
				public void onPageFinished(WebView view, String url) {
					// images are held back until the page itself has loaded
					webView.getSettings().setBlockNetworkImage(false);
					super.onPageFinished(view, url);
				}
			});
			findViewById(R.id.back).setOnClickListener(this);
			findViewById(R.id.share).setOnClickListener(this);
			ly_edit = (LinearLayout) findViewById(R.id.edit);
			ly_edit.setOnClickListener(this);
			findViewById(R.id.chat).setOnClickListener(this);
			findViewById(R.id.onlookers).setOnClickListener(this);
			findViewById(R.id.signup).setOnClickListener(this);
			tv_price = (TextView) findViewById(R.id.price);
			getData();
		}
	}

	/**
	 * Sends product_guid under the "getActivity" command with the cached token, then turns the
	 * reply into the play field and updates the bottom bar from it.
	 */
	private void getData() {
		String token = LocalCache.getInstance(this).getUserLoginInfo()
				.getToken();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_guid", productguid);
			new BaseTask(this, token, "getActivity", jsonObject) {
				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A reply without "code" reads as -1 and is handled as an error,
							// showing codeDesc (empty if absent) in a toast.
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString(
									"codeDesc", "");
							if (error_code == 0) {
								play = new Play();
								play.setGuid(productguid);
								// Missing fields fall back to fixed defaults: max_size -2,
								// buy_max_number 1, and joinable, watchable and days -1.
								play.setMax_size(jsonObject.optInt("max_size",
										-2));
								play.setBuy_max_number(jsonObject.optInt(
										"buy_max_number", 1));

								play.setTitle(jsonObject
										.optString("title", ""));
								play.setReason(jsonObject
										.optString("reason", ""));
								play.setHead_image(jsonObject.optString(
										"image_url", ""));
								// The share and detail URL is built from productguid alone, not
								// taken from the reply.
								play.setUrl("https://api.playapp.example/wx/product-details?productGuid="
										+ productguid);
								play.setEasemob_group(jsonObject.optString(
										"easemob_group", ""));
								play.setIs_joinable(jsonObject.optInt(
										"joinable", -1));
								play.setWatchable(jsonObject
										.optInt("watchable", -1));
								play.setDestination(jsonObject.optString(
										"json_destination", ""));
								play.setDays(jsonObject.optInt("days", -1));

								List<Price> prices = new ArrayList<Price>();
								JSONArray jsonArray = jsonObject
										.optJSONArray("package_array");
								// Packages are set only when the array has entries; null entries
								// are skipped, so the list can be shorter than the array.
								if (jsonArray != null
										&& jsonArray.length() != 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										Price price = new Price();
										JSONObject packageObject = jsonArray
												.optJSONObject(i);
										if (packageObject != null) {
											price.setName(packageObject
													.optString("name", ""));
											price.setPrice(packageObject
													.optString("price", ""));
											price.setDescription(packageObject
													.optString("description",
															""));
											price.setId(packageObject.optString(
													"package_id", ""));
											prices.add(price);
										}
									}
									play.setPackages(prices);
								}

								List<TravelInfo> travelInfoList = new ArrayList<TravelInfo>();
								// json_description is a string that holds a JSON array and is
								// parsed a second time; if it is malformed, the JSONException
								// skips everything below, including price and button visibility,
								// while play keeps the fields already set.
								String description = jsonObject.optString(
										"json_description", "");
								if (description != null
										&& description.length() > 0) {
									JSONArray descriptionArray = new JSONArray(
											description);
									if (descriptionArray != null
											&& descriptionArray.length() != 0) {
										for (int i = 0; i < descriptionArray.length(); i++) {
											TravelInfo travelInfo = new TravelInfo();
											JSONObject itemObject = descriptionArray
													.optJSONObject(i);
											if (itemObject != null) {
												// The first entry always shows its date; a later
												// entry whose date string equals the previous one's
												// is hidden, e.g. dates d1, d1, d2 give true, false,
												// and the third is left at TravelInfo's initial
												// value.
												if (i == 0) {
													travelInfo
															.setDateShown(true);
												} else {
													JSONObject previousObject = descriptionArray
															.optJSONObject(i - 1);
													if (itemObject
															.optString("date",
																	"")
															.equals(previousObject
																	.optString(
																			"date",
																			""))) {
														travelInfo
																.setDateShown(false);
													}
												}
												travelInfo.setDate(itemObject
														.optString("date", ""));

												// Type "text" stores content as text and "image"
												// stores it as an image URL; any other type leaves
												// both unset, but the entry is still added.
												if (itemObject
														.optString("type", "")
														.equals("text")) {
													travelInfo
															.setTextDescription(itemObject
																	.optString(
																			"content",
																			""));
												} else if (itemObject
														.optString("type", "")
														.equals("image")) {
													travelInfo
															.setImageUrl(itemObject
																	.optString(
																			"content",
																			""));
												}
												travelInfo
														.setImagePathIsLocal(false);
												travelInfoList
														.add(travelInfo);
											}
										}
										play.setTravelInfoList(travelInfoList);
									}
								}

								ProductTime productTime = new ProductTime();
								JSONObject dateObject = jsonObject
										.optJSONObject("start_date");
								// Everything below, including the pay type, the price label, the
								// bar visibility and the edit button, runs only when start_date is
								// present in the reply.
								if (dateObject != null) {
									productTime.setTime(dateObject.optLong(
											"time", -1));
									play.setStart_date(productTime);

									// A new ProductTime is made so the start and stop dates are
									// not the same instance.
									productTime = new ProductTime();
									dateObject = jsonObject
											.optJSONObject("stop_date");
									if (dateObject != null) {
										productTime.setTime(dateObject
												.optLong("time", -1));
										play.setStop_date(productTime);
									}
									int pay_type = jsonObject.optInt(
											"pay_type", -1);
									play.setPay_type(pay_type);
									// Type 0 shows the start price and stores it on play, e.g.
									// "99" shows "¥ 99元"; types 1 and 2 only set the label, and
									// any other value leaves the label unchanged.
									if (pay_type != -1) {
										switch (pay_type) {
										case 0:
											String start_price = jsonObject
													.optString("start_price",
															"");
											tv_price.setText("¥ " + start_price
													+ "元");
											play.setPrice(start_price);
											break;

										case 1:
											tv_price.setText("免费");
											break;

										case 2:
											tv_price.setText("AA");
											break;
										}
									}
									// Only joinable 0 shows the onlooker bar; any other value,
									// including the -1 default, shows the price and sign-up bar
									// instead.
									if (play.getIs_joinable() == 0) {
										findViewById(R.id.ly_onlookers)
												.setVisibility(View.VISIBLE);
									} else {
										findViewById(R.id.price)
												.setVisibility(View.VISIBLE);
										findViewById(R.id.ly_signup)
												.setVisibility(View.VISIBLE);
									}

									JSONObject owner = jsonObject
											.optJSONObject("owner");
									if (owner != null) {
										String owner_guid = owner
												.optString("user_guid", "");
										String user_guid = LocalCache.getInstance(
												PlayDetailsWebActivity.this)
												.getUserLoginInfo()
												.getUserGuid();
										// The edit button appears only when the owner's guid and
										// the logged-in user's guid are both non-empty and equal;
										// this code never hides it again.
										if (!TextUtils.isEmpty(owner_guid)
												&& !TextUtils.isEmpty(user_guid)
												&& owner_guid.equals(user_guid)) {
											ly_edit.setVisibility(View.VISIBLE);
										}
									}
								}
							} else {
								Toast.makeText(PlayDetailsWebActivity.this,
										error_message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// A parse failure is only logged, so the screen stays as far as it got
							// and play may be non-null but incomplete.
							SmartLog.w(TAG, "获取玩详情失败", e);
							e.printStackTrace();
						}
					}
				}
			}.run();
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取玩详情失败", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Product actions do nothing until play has been loaded, so taps made before the reply
		// arrives are ignored.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.signup:
			if (play != null) {
				Intent intent = new Intent(this, SignupActivity.class);
				intent.putExtra("play", play);
				startActivity(intent);
			}
			break;
		case R.id.share:
			if (play != null) {
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("id", productguid);
				startActivity(intent);
			}
			break;
		case R.id.edit:
			if (play != null) {
				Intent intent;
				// Products that can be watched but not joined open AwatchActivity and all others
				// open AtravelActivity; request code 0 is the one onActivityResult reacts to.
				if (play.getWatchable() == 1 && play.getIs_joinable() == 0) {
					intent = new Intent(this, AwatchActivity.class);
				} else {
					intent = new Intent(this, AtravelActivity.class);
				}
				intent.putExtra("type", 1);
				intent.putExtra("play", play);
				intent.putExtra("productguid", productguid);
				startActivityForResult(intent, 0);
			}
			break;
		// Onlookers and chat both go through getChat, which decides between opening the chat and
		// joining first.
		case R.id.onlookers:
			if (play != null) {
				getChat();
			}
			break;
		case R.id.chat:
			if (play != null) {
				getChat();
			}
			break;
		}
	}

	/**
	 * Sends the user's guid and play's group under "joinActivity"; on code 0 it opens the chat
	 * screen with the same extras as the in-group branch of getChat, passing the given chat
	 * through.
	 */
	private void joinGroup(final Chat chat) {
		String user_guid = LocalCache.getInstance(this).getUserLoginInfo()
				.getUserGuid();
		String token = LocalCache.getInstance(this).getUserLoginInfo()
				.getToken();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_guid", user_guid);
			// Reads play without a null check, so callers only reach this after play is loaded.
			jsonObject.put("easemob_group", play.getEasemob_group());
			new BaseTask(this, token, "joinActivity", jsonObject) {
				@Override
				protected void onPostExecute(String result) {
					if (result == null) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc",
								"");
						if (error_code == 0) {
							Intent intent = new Intent(
									PlayDetailsWebActivity.this,
									ChatAndSealActivity.class);
							intent.putExtra("chatType", 2);
							intent.putExtra("chat", chat);
							intent.putExtra("type", 0);
							// The group id comes from the chat built from the chatMember reply,
							// not from play.
							intent.putExtra("groupId", chat.getEasemob_group());
							startActivity(intent);
						} else {
							Toast.makeText(PlayDetailsWebActivity.this,
									error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w("JoinGroupAdapter", "加群失败", e);
						e.printStackTrace();
					}
				}
			}.run();
		} catch (JSONException e) {
			SmartLog.w("JoinGroupAdapter", "加群失败", e);
			e.printStackTrace();
		}
	}

	/**
	 * Asks "chatMember" about play's group using the cached token and builds a Chat from the reply
	 * before deciding whether a join is needed.
	 */
	private void getChat() {
		try {
			JSONObject jsonObject = new JSONObject();
			final String easemob_group = play.getEasemob_group();
			jsonObject.put("easemob_group", easemob_group);
			String token = LocalCache.getInstance(this).getUserLoginInfo()
					.getToken();
			new BaseTask(this, token, "chatMember", jsonObject) {
				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString(
									"codeDesc", "");
							if (error_code == 0) {
								Chat chat = new Chat();
								chat.setGuid(jsonObject.optString("guid", ""));
								chat.setTitle(jsonObject.optString("title", ""));
								String easemob_group = jsonObject.optString(
										"easemob_group", "");
								chat.setEasemob_group(easemob_group);
								chat.setIn_group(jsonObject.optBoolean(
										"in_group", false));
								chat.setIs_joinable(jsonObject.optInt(
										"joinable", -1));
								chat.setJoined(jsonObject.optInt("joined", -1));
								chat.setHead_image(jsonObject.optString(
										"head_image", ""));
								chat.setStage(jsonObject.optInt("stage", -1));
								chat.setStage_name(jsonObject.optString(
										"stage_name", ""));
								ProductTime startDate;
								ProductTime stopDate;
								ProductTime endDate;

								// start_date also reads "time", while stop_date and end_date read
								// only date, day, month and year; each date object is set only
								// when its key is present and holds an object.
								if (jsonObject.has("start_date")) {
									JSONObject optJSONObject = jsonObject
											.optJSONObject("start_date");
									if (optJSONObject != null) {
										startDate = new ProductTime();
										startDate.setTime(optJSONObject
												.optLong("time", -1));
										startDate.setDate(optJSONObject.optInt(
												"date", -1));
										startDate.setDay(optJSONObject.optInt(
												"day", -1));
										startDate.setMonth(optJSONObject
												.optInt("month", -1));
										startDate.setYear(optJSONObject.optInt(
												"year", -1));
										chat.setStart_date(startDate);
									}
								}
								if (jsonObject.has("stop_date")) {
									JSONObject optJSONObject = jsonObject
											.optJSONObject("stop_date");
									if (optJSONObject != null) {
										stopDate = new ProductTime();
										stopDate.setDate(optJSONObject.optInt(
												"date", -1));
										stopDate.setDay(optJSONObject.optInt(
												"day", -1));
										stopDate.setMonth(optJSONObject.optInt(
												"month", -1));
										stopDate.setYear(optJSONObject.optInt(
												"year", -1));
										chat.setStop_date(stopDate);
									}
								}
								if (jsonObject.has("end_date")) {
									JSONObject optJSONObject = jsonObject
											.optJSONObject("end_date");
									if (optJSONObject != null) {
										endDate = new ProductTime();
										endDate.setDate(optJSONObject.optInt(
												"date", -1));
										endDate.setDay(optJSONObject.optInt(
												"day", -1));
										endDate.setMonth(optJSONObject.optInt(
												"month", -1));
										endDate.setYear(optJSONObject.optInt(
												"year", -1));
										chat.setEnd_date(endDate);
									}
								}

								// in_group defaults to false, so a reply without the flag goes
								// through joinGroup first.
								if (chat.isIn_group()) {
									Intent intent = new Intent(
											PlayDetailsWebActivity.this,
											ChatAndSealActivity.class);
									intent.putExtra("chatType", 2);
									intent.putExtra("chat", chat);
									intent.putExtra("type", 0);
									intent.putExtra("groupId",
											chat.getEasemob_group());
									startActivity(intent);
								} else {
									joinGroup(chat);
								}
							} else {
								Toast.makeText(PlayDetailsWebActivity.this,
										error_message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							SmartLog.w(TAG, "获取群聊item失败", e);
							e.printStackTrace();
						}
					}
				}
			}.run();
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取群聊item失败", e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the edit screen (request 0) runs init again, which reloads
		// the page with the same intent extras and fetches the data again; other results are
		// ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				init();
			}
		}
	}
}
