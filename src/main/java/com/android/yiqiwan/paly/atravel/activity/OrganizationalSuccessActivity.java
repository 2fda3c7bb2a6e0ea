/*
 * Shows the confirmation screen after a new play is published and lets the user share it. The
 * launching intent supplies product_guid and easemob_group, and the group is shown at once. The
 * server is then asked via "getActivity" for share details. Only a reply with code 0 attaches the
 * four share buttons and builds the Share object from title, reason, share_url and image_url. Both
 * the close button and the back key clear the task and reopen MainActivity with type 0.
 * onActivityResult passes SSO authorization results to the Share controller's handler.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.MainActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.share.Share;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建成功后的界面
 */
public class OrganizationalSuccessActivity extends BaseActivity {

	/**
	 * Created only in the success branch of the getActivity reply, the same branch that attaches
	 * the share buttons' listeners in this class.
	 */
	private Share share;
	private String title;
	private String content;
	private String shareUrl;
	private String imgUrl;
	private String product_guid;
	private TextView tv_easemob_group;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_organizational_success);
	}
	@Override
	public void init() {
		// OtherInfoActivity puts both extras, product_guid and easemob_group, when it opens this
		// screen after a successful "create".
		product_guid = getIntent().getStringExtra("product_guid");
		String easemob_group = getIntent().getStringExtra("easemob_group");
		findViewById(R.id.shotdown).setOnClickListener(this);
		tv_easemob_group = (TextView) findViewById(R.id.easemob_group);
		tv_easemob_group.setText(easemob_group);

		getData();
	}
	private void getData(){
		// getToken is called directly on the cached login info, so this screen expects a logged-in
		// user.
		String token = LocalCache.getInstance(OrganizationalSuccessActivity.this)
				.getUserLoginInfo().getToken();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_guid", product_guid);
			// The request names the server function "getActivity" with body {"product_guid": ...};
			// onPostExecute receives the raw response text, and task.run() starts it.
			BaseTask task=new BaseTask(OrganizationalSuccessActivity.this,token, "getActivity", jsonObject) {

				@Override
				protected void onPostExecute(String result) {
					// A null result is dropped without any message, leaving the share buttons
					// without listeners from this class.
					if(result != null){
						try {
							JSONObject jsonObject=new JSONObject(result);
							// A missing "code" becomes -1 and is handled as a failure, which shows
							// codeDesc, or an empty toast if that is absent too.
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if(error_code == 0){
								//分享
								findViewById(R.id.weixin).setOnClickListener(OrganizationalSuccessActivity.this);
								findViewById(R.id.weixinpyq).setOnClickListener(OrganizationalSuccessActivity.this);
								findViewById(R.id.qq).setOnClickListener(OrganizationalSuccessActivity.this);
								findViewById(R.id.sina).setOnClickListener(OrganizationalSuccessActivity.this);
								// Missing fields fall back to empty strings, so Share always
								// receives non-null text.
								title=jsonObject.optString("title", "");
								content=jsonObject.optString("reason", "");
								shareUrl=jsonObject.optString("share_url", "");
								imgUrl = jsonObject.optString("image_url", "");
								share=new Share(OrganizationalSuccessActivity.this,title,content,shareUrl,imgUrl);
							} else {
								Toast.makeText(OrganizationalSuccessActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(OrganizationalSuccessActivity.this.TAG, "获取玩详情失败", e);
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shotdown:
			Intent intent=new Intent(this, MainActivity.class);
			intent.putExtra("type", 0);
			// NEW_TASK together with CLEAR_TASK discards the whole back stack, including the
			// creation screens, so back from MainActivity cannot return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		case R.id.weixin:
			share.performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.weixinpyq:
			share.performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.qq:
			share.performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.sina:
			share.performShare(SHARE_MEDIA.SINA);
			break;

		default:
			break;
		}
	}

	/**
	 * 点击返回按钮的监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the key-down of BACK, does the same as the close button, and returns true
		// so the default finish does not run as well.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			Intent intent=new Intent(this, MainActivity.class);
			intent.putExtra("type", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 重写该方法，如果用户参与分享的,那么返回的结果就会回调该方法，使用下面方法做处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = share.getmController().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
