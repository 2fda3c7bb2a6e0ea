package com.android.yiqiwan.share;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.general.contants.UrlConstants;
import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The share sheet along the bottom of the screen. Extra "id" is a product guid; with "type" ==
 * 1001 it is a user guid, and the user's home page is shared instead. What to share is loaded
 * from the server first; until it has come, the platform buttons only ask to wait.
 */
public class ShareActivity extends BaseActivity {

	/** Value of the "type" extra when "id" is a user guid. */
	private static final int TYPE_USER = 1001;

	private String id;
	private int type;
	private Share share;

	@Override
	public void setContentView() {
		setContentView(R.layout.share_activity);
		// As wide as the screen, at its bottom.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void init() {
		id = getIntent().getStringExtra("id");
		// -1 when the extra is absent, which means a product.
		type = getIntent().getIntExtra("type", -1);
		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.weixinpyq).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.sina).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		// The listeners are already bound, but with no id there is nothing to load, so the sheet
		// closes at once.
		if (TextUtils.isEmpty(id)) {
			finish();
			return;
		}
		if (type == TYPE_USER) {
			getUserData();
		} else {
			getProductData();
		}
	}

	private String getToken() {
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null) {
			return user.getToken();
		}
		return null;
	}

	/**
	 * A product: its title, reason and cover, linking to its share page.
	 */
	private void getProductData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_guid", id);
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取分享内容失败", e);
		}
		// The token is null when nobody is logged in; the request is sent anyway.
		new BaseTask(this, getToken(), "getActivity", jsonObject) {
			@Override
			protected void onPostExecute(String result) {
				JSONObject jsonObject = parse(result);
				// On any failure share stays null, so the platform buttons keep asking the user to
				// wait.
				if (jsonObject != null) {
					String title = jsonObject.optString("title", "");
					String content = jsonObject.optString("reason", "");
					String imgUrl = jsonObject.optString("image_url", "");
					// Share ignores imgUrl, because a plain-text share carries no picture.
					share = new Share(ShareActivity.this, title, content, UrlConstants.SHARE_URL + id, imgUrl);
				}
			}
		}.run();
	}

	/**
	 * A user: nickname, introduction and head image, linking to the user's home page.
	 */
	private void getUserData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_guid", id);
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取分享内容失败", e);
		}
		new BaseTask(this, getToken(), "userDetail", jsonObject) {
			@Override
			protected void onPostExecute(String result) {
				JSONObject jsonObject = parse(result);
				if (jsonObject != null) {
					// A missing nick_name gives just "的主页".
					String title = jsonObject.optString("nick_name", "") + "的主页";
					String content = jsonObject.optString("introduction", "");
					String imgUrl = jsonObject.optString("head_image", "");
					share = new Share(ShareActivity.this, title, content,
							UrlConstants.PERSONALCENTER_URL + "&userGuid=" + id, imgUrl);
				}
			}
		}.run();
	}

	/**
	 * The reply when it says code 0; otherwise shows its codeDesc and returns null.
	 */
	private JSONObject parse(String result) {
		if (result == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A reply without "code" counts as a failure.
			if (jsonObject.optInt("code", -1) == 0) {
				return jsonObject;
			}
			// A missing codeDesc shows an empty toast.
			Toast.makeText(this, jsonObject.optString("codeDesc", ""), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取分享内容失败", e);
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.weixin:
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.weixinpyq:
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.qq:
			performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.sina:
			performShare(SHARE_MEDIA.SINA);
			break;
		default:
			break;
		}
	}

	private void performShare(SHARE_MEDIA media) {
		// Share is null until the reply arrives, and stays null if the reply failed.
		if (share == null) {
			Toast.makeText(this, "正在获取分享内容，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		share.performShare(media);
	}

	/**
	 * 使用SSO授权必须添加如下代码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no Share there is no controller to ask for an SSO handler.
		if (share == null) {
			return;
		}
		// Only request codes that the Umeng config knows get a handler. Other results are ignored.
		UMSsoHandler ssoHandler = share.getmController().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
