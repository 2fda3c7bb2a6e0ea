/*
 * Shows one product's details page in a WebView and lets the owner share, edit, change its online
 * status or view enrollments. init reads the guid, type, position and status extras, wires the
 * buttons and the WebView, then calls getData. getData loads the cached login and fetches
 * getActivityV3 to build a Play for the edit screen. The status button opens a confirmation dialog
 * whose buttons route back into onClick; confirming calls updateProductStatus, which on success
 * returns RESULT_OK and finishes. A successful return from the edit screen re-runs init, reloading
 * both the page and the data.
 */
package com.android.yiqiwan.personalcenter.activity.playmanagement;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.Price;
import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.TravelInfo;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.paly.atravel.activity.NewCreatPlayActivity;
import com.android.yiqiwan.share.ShareActivity;
import com.android.yiqiwan.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelDetailsActivity extends BaseActivity {
	private WebView webView;
	private String productguid;
	/**
	 * type 2 shows the bottom bar with the enrollment check button. Any other value hides it and
	 * leaves check null.
	 */
	private int type;
	private ImageView delete;
	private Intent intent;
	private User user;
	private AlertDialog dialog;
	private Play play;
	private int position;
	private int status;
	/**
	 * status is the launch value and picks the icon, the dialog text and the operation. statusType
	 * starts as a copy and is the one flipped after a successful update.
	 */
	private int statusType;
	private TextView check;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_travel_details);
	}

	@Override
	public void init() {
		productguid = getIntent().getStringExtra("guid");
		type = getIntent().getIntExtra("type", -1);
		position = getIntent().getIntExtra("position", -1);
		status = getIntent().getIntExtra("status", -1);
		statusType = status;
		findViewById(R.id.iv_travel_details_share).setOnClickListener(this);
		findViewById(R.id.ll_travel_details_back).setOnClickListener(this);
		delete = (ImageView) findViewById(R.id.iv_travel_details_delete);
		delete.setOnClickListener(this);
		if (type == 2) {
			findViewById(R.id.ll_travel_details_bottom).setVisibility(View.VISIBLE);
			check = (TextView) findViewById(R.id.tv_travel_details_check);
			check.setOnClickListener(this);
		} else {
			findViewById(R.id.ll_travel_details_bottom).setVisibility(View.GONE);
		}
		findViewById(R.id.iv_travel_details_edit).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wv_travel_details_show);
		webView.getSettings().setJavaScriptEnabled(true);
		// Network images stay blocked until onPageFinished unblocks them, so the page text renders
		// first.
		webView.getSettings().setBlockNetworkImage(true);
		String url = "https://api.playapp.example/wx/product-details?productGuid=" + Uri.encode(productguid) + "&os=android";
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});
		// Status 1 shows the offline icon because confirming sends offline; status 2 shows the
		// online icon. Any other status keeps the layout's default image, and confirming then
		// sends nothing.
		switch (status) {
		case 1:
			delete.setImageDrawable(getResources().getDrawable(R.drawable.wanfa_edit_offline));
			break;
		case 2:
			delete.setImageDrawable(getResources().getDrawable(R.drawable.wanfa_edit_online));
			break;
		}
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_travel_details_back:
			finish();
			break;
		case R.id.iv_travel_details_share:
			intent = new Intent(this, ShareActivity.class);
			intent.putExtra("id", productguid);
			startActivity(intent);
			break;
		case R.id.iv_travel_details_delete:
			confirmStatusChange();
			break;
		case R.id.iv_travel_details_edit:
			// play is null until getData succeeds, so taps before that, or after a failed load, do
			// nothing.
			if (play != null) {
				intent = new Intent(this, NewCreatPlayActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("play", play);
				intent.putExtra("productguid", productguid);
				// Request code 0 is the one onActivityResult checks in order to reload after
				// editing.
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.tv_travel_details_check:
			intent = new Intent(this, CheckEnrollmentNumberActivity.class);
			intent.putExtra("productguid", productguid);
			startActivity(intent);
			break;
		// The dialog's buttons are wired to this activity, so their clicks arrive here. The dialog
		// stays open until an update succeeds.
		case R.id.tv_dialog_trip_sure:
			switch (status) {
			case 1:
				updateProductStatus("offline");
				break;
			case 2:
				updateProductStatus("online");
				break;
			default:
				break;
			}
			break;
		case R.id.tv_dialog_trip_cancel:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void confirmStatusChange() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		int width = d.getWidth();
		dialog = new AlertDialog.Builder(this).create();
		// show comes before setContentView because an AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		dialog.show();
		dialog.setContentView(R.layout.dialog_trip_delete);
		Window window = dialog.getWindow();
		// The width is four fifths of the display, e.g. 864 pixels on a 1080-pixel-wide screen.
		window.setLayout(width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
		window.findViewById(R.id.tv_dialog_trip_sure).setOnClickListener(this);
		window.findViewById(R.id.tv_dialog_trip_cancel).setOnClickListener(this);
		TextView title = (TextView) window.findViewById(R.id.tv_dialog_title);
		switch (status) {
		case 1:
			title.setText("确认要下线该玩法吗?");
			break;
		case 2:
			title.setText("确认要上线该玩法吗?");
			break;
		default:
			break;
		}
	}

	private void updateProductStatus(String operation) {
		try {
			JSONObject object = new JSONObject();
			object.put("productGuid", productguid);
			object.put("operation", operation);
			// user is assigned in getData and is null when no login is cached. In that case the
			// getToken call throws, and the outer catch only logs it.
			BaseTask task = new BaseTask(this, user.getToken(), "updateActivityStatus", object) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								Toast.makeText(TravelDetailsActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
								// Flips statusType and the icon, e.g. 1 becomes 2 with the online
								// icon.
								switch (statusType) {
								case 1:
									statusType = 2;
									delete.setImageDrawable(getResources().getDrawable(R.drawable.wanfa_edit_online));
									break;
								case 2:
									statusType = 1;
									delete.setImageDrawable(getResources().getDrawable(R.drawable.wanfa_edit_offline));
									break;
								}
								dialog.dismiss();
								Intent intent = new Intent(TravelDetailsActivity.this, InitiatedTravelActivity.class);
								intent.putExtra("position", position);
								// The result carries the list position received at launch and the
								// status as it was before the change. Nonzero codes keep the
								// dialog open and show codeDesc instead.
								intent.putExtra("type", status);
								setResult(RESULT_OK,intent);
								finish();
							} else {
								Toast.makeText(TravelDetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			task.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		// The cached login is kept in user for updateProductStatus. With no login, no request is
		// sent and play stays null.
		user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user == null) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_guid", this.productguid);
			BaseTask task = new BaseTask(this, user.getToken(), "getActivityV3", jsonObject) {
				@Override
				protected void onPostExecute(String result) {
					// Only null is filtered here. An empty result fails parsing, and the
					// JSONException is just logged.
					if (null != result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								play = new Play();
								play.setGuid(productguid);
								// Absent fields fall back to defaults: max_size -2, buy_max_number
								// 1, joinable, days and watchable -1, and strings empty.
								play.setMax_size(jsonObject.optInt("max_size", -2));
								play.setBuy_max_number(jsonObject.optInt("buy_max_number", 1));
								play.setFrequency(jsonObject.optString("frequency"));
								play.setStart_city(jsonObject.optString("start_city"));
								play.setStart_address(jsonObject.optString("start_address"));
								play.setShopkeeper_desc(jsonObject.optString("shopkeeper_desc"));
								play.setTitle(jsonObject.optString("title", ""));
								play.setReason(jsonObject.optString("reason", ""));
								play.setHead_image(jsonObject.optString("image_url", ""));
								// The play's url is built from the encoded guid rather than taken
								// from the response.
								play.setUrl("https://api.playapp.example/wx/order-showing?guid=" + Uri.encode(productguid));
								play.setEasemob_group(jsonObject.optString("easemob_group", ""));
								play.setIs_joinable(jsonObject.optInt("joinable", -1));
								play.setDestination(jsonObject.optString("json_destination", ""));
								play.setDays(jsonObject.optInt("days", -1));
								play.setWatchable(jsonObject.optInt("watchable", -1));
								// 价格
								List<Price> prices = new ArrayList<Price>();
								JSONArray priceArray = jsonObject.optJSONArray("package_array");
								// Non-object entries are skipped. Packages are set only when the
								// array has entries, so an empty or missing package_array leaves
								// them unset.
								if (priceArray != null && priceArray.length() != 0) {
									for (int i = 0; i < priceArray.length(); i++) {
										Price price = new Price();
										JSONObject json = priceArray.optJSONObject(i);
										if (json != null) {
											price.setName(json.optString("name", ""));
											price.setPrice(json.optString("price", ""));
											price.setDescription(json.optString("description", ""));
											price.setId(json.optString("package_id", ""));
											prices.add(price);
										}
									}
									play.setPackages(prices);
								}
								// 行程
								List<TravelInfo> travels = new ArrayList<TravelInfo>();
								// json_description holds a JSON array encoded as a string, so it
								// is parsed a second time. A malformed string throws and skips the
								// rest of the build, but play is already assigned and only partly
								// filled.
								String travelstr = jsonObject.optString("json_description", "");
								if (travelstr != null && travelstr.length() > 0) {
									JSONArray travelArray = new JSONArray(travelstr);
									if (travelArray != null && travelArray.length() != 0) {
										for (int i = 0; i < travelArray.length(); i++) {
											TravelInfo info = new TravelInfo();
											JSONObject json = travelArray.optJSONObject(i);
											if (json != null) {
												// Each item fills one field chosen by its type. An
												// item with an unknown type is still added as an
												// empty TravelInfo, which keeps the list in order.
												if (json.optString("type", "").equals("text")) {
													info.setTextDescription(json.optString("content", ""));
												} else if (json.optString("type", "").equals("image")) {
													info.setImageUrl(json.optString("content", ""));
												} else if (json.optString("type", "").equals("title")) {
													info.setTitle(json.optString("content", ""));
												}
												travels.add(info);
											}
										}
										play.setTravelInfoList(travels);
									}
								}
								// 开始时间
								ProductTime start_date = new ProductTime();
								JSONObject startdate = jsonObject.optJSONObject("start_date");
								// The dates are nested: stop_date is read only when start_date
								// exists, and end_date and pay_type only when both exist. The
								// response key stop_date fills setStop_date, and end_date fills
								// setEnd_date.
								if (startdate != null) {
									start_date.setTime(startdate.optLong("time", -1l));
									play.setStart_date(start_date);
									// 结束时间
									ProductTime end_date = new ProductTime();
									JSONObject enddate = jsonObject.optJSONObject("stop_date");
									if (enddate != null) {
										end_date.setTime(enddate.optLong("time", -1l));
										play.setStop_date(end_date);
										// 报名截止时间
										ProductTime stop_date = new ProductTime();
										JSONObject stopdate = jsonObject.optJSONObject("end_date");
										if (stopdate != null) {
											stop_date.setTime(stopdate.optLong("time", -1l));
											play.setEnd_date(stop_date);
										}
										int pay_type = jsonObject.optInt("pay_type", -1);
										play.setPay_type(pay_type);
									}
								}
							} else {
								Toast.makeText(TravelDetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			task.run();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 0) {
			// Re-running init reloads the extras, the WebView and the Play, so changes made in
			// NewCreatPlayActivity show up here.
			init();
		}
	}
}
