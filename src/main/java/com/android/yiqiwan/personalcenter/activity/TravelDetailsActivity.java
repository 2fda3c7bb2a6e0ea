/*
 * Shows one trip the user started in a WebView, with share, edit and delete, plus a sign-up check
 * button when type is 2. setContentView reads the intent extras into fields and starts getData;
 * init then uses those same fields to grey out icons and show or hide the bottom bar. getData
 * fetches "getActivity" and fills the play field, which the edit button later hands to
 * AwatchActivity or AtravelActivity. Delete opens a dialog whose buttons route back through
 * onClick. Confirming sends "deleteProduct", and on success the activity returns RESULT_OK with
 * the caller's position and type.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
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
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.atravel.activity.AtravelActivity;
import com.android.yiqiwan.paly.atravel.activity.AwatchActivity;
import com.android.yiqiwan.share.ShareActivity;
import com.android.yiqiwan.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起的行程页面下行程详情
 * 
 */

public class TravelDetailsActivity extends BaseActivity {
	private String productguid;
	private boolean isEdit;
	private boolean isDelete;
	private ImageView delete;
	private ImageView edit;
	private WebView webView;
	private AlertDialog dialog;
	/**
	 * Stays null until getData's reply succeeds with code 0; until then the edit button does
	 * nothing.
	 */
	private Play play;
	/**
	 * Received from the caller and sent back unchanged after a deletion; it is -1 when the extra
	 * is absent.
	 */
	private int position;
	private Intent intent;
	/**
	 * The cached login loaded in getData; getDeleteProduct reuses it for the user guid and token.
	 */
	private User user;
	/**
	 * A value of 2 shows the bottom bar with the sign-up check button. The value is also echoed
	 * back in the delete result.
	 */
	private int type;
	private TextView check;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_travel_details);
		Intent intent = getIntent();
		productguid = intent.getStringExtra("guid");
		// Both flags default to true, so a caller that omits them gets editing and deleting
		// enabled.
		isEdit = intent.getBooleanExtra("edit", true);// 是否可以进行编辑
		isDelete = intent.getBooleanExtra("number",true);// 是否能删除
		type=intent.getIntExtra("type", -1);
		position = intent.getIntExtra("position", -1);
		// The request starts here, so its reply may arrive after init has set up the views.
		getData();
	}

	@Override
	public void init() {
		findViewById(R.id.iv_travel_details_share).setOnClickListener(this);
		findViewById(R.id.ll_travel_details_back).setOnClickListener(this);
		delete=(ImageView) findViewById(R.id.iv_travel_details_delete);
		edit= (ImageView) findViewById(R.id.iv_travel_details_edit);
		delete.setOnClickListener(this);
		edit.setOnClickListener(this);
		// Only the icon changes; the click is still received, and onClick checks the same flag
		// before acting.
		if (!isEdit) {
			edit.setImageDrawable(getResources().getDrawable(R.drawable.navbar_edit_unable));
		}
		if (!isDelete) {
			delete.setImageDrawable(getResources().getDrawable(R.drawable.navbar_delete_unable));
		}
		// check is assigned only for type 2; otherwise the bottom bar is hidden and no click
		// listener is set on it.
		if(type==2){
			this.findViewById(R.id.ll_travel_details_bottom).setVisibility(View.VISIBLE);
			check=(TextView) findViewById(R.id.tv_travel_details_check);
			check.setOnClickListener(this);
		}else{
			this.findViewById(R.id.ll_travel_details_bottom).setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.wv_travel_details_show);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBlockNetworkImage(true); //先阻止加载图片，页面加载完成后再放开
		// Uri.encode protects the query from characters in the guid; os=android is appended after
		// it.
		String url="https://api.tripapp.example/wx/product-details?productGuid="
				+ Uri.encode(productguid) +"&os=android";
		
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {			
			@Override
			public void onPageFinished(WebView view, String url) {
				// This undoes the image block set before loading. Because it runs on every
				// finished page, pages reached by navigation inside the view also load images.
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_travel_details_back:// 返回按钮销毁当前页面
			finish();
			break;
		case R.id.iv_travel_details_share:// 分享按钮跳转到分享页面
			intent = new Intent(this, ShareActivity.class);
			intent.putExtra("id", productguid );
			startActivity(intent);
			break;
		case R.id.iv_travel_details_delete:// 删除按钮
			if(isDelete){
				deleteProduct();
			}else{
				Toast.makeText(this, getResources().getString(R.string.has_small_partner_registration_activity_can_not_be_deleted_temporarily), 3000).show();

			}
			break;
		case R.id.iv_travel_details_edit:// 编辑按钮进入编辑页面
			if(isEdit){
				// If the details reply has not arrived or failed, the tap is silently ignored.
				if(play!=null){
				// watchable 1 with joinable 0 selects the watch-only editor. Any other pair,
				// including the -1 defaults for missing fields, opens AtravelActivity.
				if(play.getWatchable()==1&&play.getIs_joinable()==0){//不可参加，但可观看
					intent = new Intent(this,AwatchActivity.class
						);
				}else{
					intent = new Intent(this,AtravelActivity.class
							);
				}
				intent.putExtra("type", 1);// 代表编辑模式
				intent.putExtra("play", play);
				intent.putExtra("productguid", productguid);
				startActivityForResult(intent, 0);
			}
			}else{
				Toast.makeText(this, getResources().getString(R.string.the_activity_that_has_ended_not_edited), 3000).show();

			}
			break;
		case R.id.tv_travel_details_check://查看报名信息
			intent = new Intent(this,CheckEnrollmentNumberActivity.class);
			intent.putExtra("productguid", productguid);
			startActivity(intent);
			break;
		// These ids belong to the dialog layout. deleteProduct registers this activity as their
		// listener, so their clicks arrive in this same switch.
		case R.id.tv_dialog_trip_sure:// 确认删除
			getDeleteProduct();
			break;
		case R.id.tv_dialog_trip_cancel:// 取消删除
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除该行程
	 */
	private void deleteProduct() {
		// 获取Dialog窗口
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
		// The screen width in pixels, used to size the dialog below.
		int width = display.getWidth();
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(R.layout.dialog_trip_delete);
		Window dialogWindow = dialog.getWindow();
		// Multiplying before dividing keeps integer precision, since 4 / 5 alone would be 0. For
		// example, 1080 px gives 4320 / 5 = 864 px wide.
		dialogWindow.setLayout(4 * width / 5, WindowManager.LayoutParams.WRAP_CONTENT);
		// Both dialog buttons report to onClick, which either sends the delete request or
		// dismisses the dialog.
		dialogWindow.findViewById(R.id.tv_dialog_trip_sure)
			.setOnClickListener(this);
		dialogWindow.findViewById(R.id.tv_dialog_trip_cancel)
			.setOnClickListener(this);
	}
	/**
	 * 删除该行程的网络请求
	 */
	private void getDeleteProduct() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("product_guid", productguid);
			obj.put("user_guid", user.getUserGuid());
			new BaseTask(this, user.getToken(), "deleteProduct", obj) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject json =new JSONObject(result);
							// A missing code becomes -1 and shows codeDesc instead of deleting.
							int code=json.optInt("code",-1);
							String codeDesc=json.optString("codeDesc","");
							if(code==0){
								Toast.makeText(TravelDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								// The dialog is dismissed before finish, so it does not outlive
								// the activity.
								dialog.dismiss();
								// This intent serves only as result data. Its position and type
								// extras let the caller identify which row was deleted.
								Intent intent =new Intent(TravelDetailsActivity.this,InitiatedTravelActivity.class);
								intent.putExtra("position", position);
								intent.putExtra("type", type);
								setResult(RESULT_OK, intent);
								finish();
								
							}else{
								Toast.makeText(TravelDetailsActivity.this, codeDesc, Toast.LENGTH_SHORT).show();	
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

	/**
	 * 获取数据
	 */
	private void getData() {
		user = LocalCache.getInstance(this).getUserLoginInfo();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_guid", productguid);
			// Without a cached login the play is asked for with no token.
			new BaseTask(this, user == null ? null : user.getToken(), "getActivity", jsonObject) {
				protected void onPostExecute(String result) {
					// Only null is skipped here; an empty or non-JSON reply throws inside the try
					// and is caught below.
					if (result != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject
									.optString("codeDesc", "");
							if (error_code == 0) {// 请求数据成功
								play = new Play();
								play.setGuid(productguid);
								// A missing max_size becomes -2 and a missing buy_max_number
								// becomes 1.
								play.setMax_size(jsonObject.optInt("max_size", -2));
								play.setBuy_max_number(jsonObject.optInt("buy_max_number", 1));
								play.setTitle(jsonObject.optString("title", ""));
								play.setReason(jsonObject.optString("reason", ""));
								play.setHead_image(jsonObject.optString("image_url", ""));
								// The play's url points at the order-showing page for this guid,
								// not the product page loaded in the WebView.
								String url="https://api.tripapp.example/wx/order-showing?guid="
										+Uri.encode(productguid);
								play.setUrl(url);
								play.setEasemob_group(jsonObject.optString("easemob_group", ""));
								play.setIs_joinable(jsonObject.optInt("joinable",-1));//是否可以加入
								play.setDestination(jsonObject.optString("json_destination", ""));//目的地id
								play.setDays(jsonObject.optInt("days", -1));//行程天数
								play.setWatchable(jsonObject.optInt("watchable", -1));// 是否可观看
								List<Price> prices = new ArrayList<Price>();// 遍历价格
								JSONArray jsonArray = jsonObject.optJSONArray("package_array");
								// Packages are set only when the array is non-empty, and entries
								// that are not objects are skipped.
								if (jsonArray != null && jsonArray.length() != 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										Price price = new Price();
										JSONObject packageJson = jsonArray
												.optJSONObject(i);
										if (packageJson != null) {
											price.setName(packageJson.optString("name", ""));
											price.setPrice(packageJson.optString("price", ""));
											price.setDescription(packageJson.optString("description", ""));
											price.setId(packageJson.optString("package_id", ""));
											prices.add(price);
										}
									}
									play.setPackages(prices);
								}
								List<TravelInfo> travelInfoList = new ArrayList<TravelInfo>();// 遍历行程信息
								// json_description holds JSON array text that is parsed a second
								// time. Malformed text throws, leaving the already assigned play
								// with only the fields set before this point.
								String jsonDescription = jsonObject.optString("json_description", "");
								if (jsonDescription != null && jsonDescription.length() > 0) {
									JSONArray descriptionArray = new JSONArray(jsonDescription);
									if (descriptionArray != null&& descriptionArray.length() != 0) {
										for (int i = 0; i < descriptionArray.length(); i++) {
											TravelInfo travelInfo = new TravelInfo();
											JSONObject entry = descriptionArray
													.optJSONObject(i);
											if (entry != null) {
												// The first entry always shows its date, and a later
												// entry hides it when its date equals the previous
												// entry's. For dates A, A, B, the first is shown,
												// the second hidden, and the third keeps
												// TravelInfo's default.
												if (i == 0) {
													travelInfo.setDateShown(true);
												} else {
													JSONObject previousEntry = descriptionArray.optJSONObject(i - 1);
													if (entry.optString("date", "")
														.equals(previousEntry.optString("date", ""))) {
														travelInfo.setDateShown(false);
													}
												}
												travelInfo.setDate(entry.optString("date", ""));
												// Entries whose type is neither text nor image still
												// keep their date but carry no content.
												if (entry.optString("type", "").equals("text")) {
													travelInfo.setTextDescription(entry.optString("content", ""));
												} else if (entry.optString("type", "").equals("image")) {
													travelInfo.setImageUrl(entry.optString("content", ""));
													
												}
												// Marks the content as coming from the server rather
												// than a local file path.
												travelInfo.setImagePathIsLocal(false);
												travelInfoList.add(travelInfo);
											}
										}
										play.setTravelInfoList(travelInfoList);
									}
								}
									
									ProductTime startTime = new ProductTime();
									JSONObject startDate = jsonObject.optJSONObject("start_date");
									// stop_date is read only when start_date is present, and
									// pay_type only when both are present. A missing "time"
									// becomes -1.
									if (startDate != null) {
										startTime.setTime(startDate.optLong("time", -1));
										play.setStart_date(startTime);
										ProductTime stopTime = new ProductTime();
										JSONObject stopDate = jsonObject.optJSONObject("stop_date");
										if (stopDate != null) {
											stopTime.setTime(stopDate.optLong("time", -1));
											play.setStop_date(stopTime);
											int pay_type=jsonObject.optInt("pay_type", -1);
											play.setPay_type(pay_type);
										}
									}
								} else {// 请求数据失败
								Toast.makeText(TravelDetailsActivity.this, error_message,Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				};
			}.run();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
