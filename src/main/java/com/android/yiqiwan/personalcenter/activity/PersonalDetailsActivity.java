/*
 * Shows a user's home page in a WebView, loaded from a server URL built from the user_guid intent
 * extra, with the cached token sent as a header. When the "type" extra is anything other than 1,
 * including when it is absent (-1), the screen is treated as the user's own page. It then shows an
 * edit button and also fetches "userDetail" to refresh the cached User object. That object is
 * passed to EditDataActivity when edit is tapped.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.task.BaseTask;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 */
public class PersonalDetailsActivity extends BaseActivity {

	/** 数据model */
	private User user;
	/** 1 跳转创建者资料，其他值 跳转自己详细资料 */
	private int type;
	/** 用户唯一标识 */
	private String user_guid;
	/** token*/
	private String token;
	/** webview */
	private WebView webView;
	/** 进入url次数*/
	private int count;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_personal_details);
		webView = (WebView) findViewById(R.id.webView);
		// Network images are blocked until onPageFinished, so text appears first and images load
		// after the page is done.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(true);
	}

	@Override
	public void init() {
		findViewById(R.id.ll_personal_detail_back).setOnClickListener(this);
		// Missing extra gives -1, which counts as the user's own page, the same as any value but
		// 1.
		type = getIntent().getIntExtra("type", -1);
		// token stays null if nothing is cached, and the page request then carries a null token
		// header.
		user = LocalCache.getInstance(PersonalDetailsActivity.this).getUserLoginInfo();
		if (user != null) {
			token = user.getToken();
		}
		user_guid = getIntent().getStringExtra("user_guid");
		// Only the user's own page shows the edit button and fetches userDetail. For type 1 the
		// User object is never refreshed from the server.
		if (type != 1) {
			findViewById(R.id.ll_personal_detail_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_personal_detail_edit).setOnClickListener(this);
			getData();
		}
		
//		初始化数据
		webView.loadUrl("https://api.travel-app.example/api?func=toUserHome&os=android&userGuid=" + user_guid, Collections.singletonMap("token", token));
		
		webView.setWebViewClient(new WebViewClient(){

			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The first navigation after the initial load goes ahead as usual and increments
				// count. From then on, returning true with no handling drops every further link,
				// so the WebView stays on the first page it navigated to.
				if(count > 0){
					return true;
				}
				count ++;
				
				return super.shouldOverrideUrlLoading(view, url); 
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
			
			
			
		});
	}

	
	
	/** 获取服务器数据 */
	private void getData() {

		try {
			JSONObject obj = new JSONObject();
			obj.put("user_guid", user_guid);

			new BaseTask(PersonalDetailsActivity.this, token, "userDetail", obj) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// An empty or null result is ignored without a message.
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								setData(result);
							} else {
								Toast.makeText(PersonalDetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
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

	/** 设置数据 */
	protected void setData(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			
			// getString throws when a key is absent, and the fields after it are skipped. Only the
			// in-memory User changes here; nothing is written back to LocalCache.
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
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_personal_detail_back:
			finish();
			break;
		case R.id.ll_personal_detail_edit: //编辑按钮
			// 跳转编辑资料
			intent = new Intent(this, EditDataActivity.class);
			// Passes the User, refreshed by setData if that reply has already arrived, to the edit
			// screen.
			intent.putExtra("user", user);
			startActivity(intent);
			
			break;
		}
	}
}
