/*
 * Runs the phone-and-password login screen. Two text watchers post message 1002 to a handler, and
 * the handler turns the login button on or off depending on whether both fields hold text. A click
 * checks the fields, sends a "login" request through BaseTask and, when the server returns code 0,
 * hands the response to loginSucceeded. That static method saves the returned user to LocalCache,
 * signs in to the Easemob chat server and then opens MainActivity as a fresh task; other screens
 * can call it too.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.applib.controller.HXSDKHelper;
import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.MainActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.personalcenter.activity.forgetpassword.ResetPasswordActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.json.JSONException;
import org.json.JSONObject;

/** 普通登录
 */
public class OrdinaryLoginActivity extends BaseActivity {

	private EditText et_phone_num;
	private EditText et_password;
	private TextView tv_login;

	/**
	 * Runs on the main thread, so the watchers can post here and the button state is changed from
	 * one place.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1002 re-reads both fields and makes the login button selected and clickable
			// only when neither trimmed value is empty.
			case 1002:
				String telphone = et_phone_num.getText().toString().trim();
				String password = et_password.getText().toString().trim();
				if (TextUtils.isEmpty(password) || TextUtils.isEmpty(telphone)) {
					tv_login.setSelected(false);
					tv_login.setClickable(false);
				} else {
					tv_login.setSelected(true);
					tv_login.setClickable(true);
				}
				break;
			}
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_ordinary_login);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.forgot_password).setOnClickListener(this);
		et_phone_num = ((EditText) findViewById(R.id.phone_num));
		// Fills in the phone number saved from the last successful login, when one is cached.
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null) {
			et_phone_num.setText(user.getTelphone());
		}
		et_password = ((EditText) findViewById(R.id.password));
		tv_login = (TextView) findViewById(R.id.login);
		tv_login.setOnClickListener(this);
		// This must follow setOnClickListener, because setting a listener makes the view clickable
		// again.
		tv_login.setClickable(false);
		
		et_phone_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String msg = s.toString();
				// Only a non-empty field posts 1002. Deleting a field's text down to nothing sends
				// no message, so the button keeps its last state.
				if (!TextUtils.isEmpty(msg)) {
					handler.sendEmptyMessage(1002);
				}
			}
		});
		
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String msg = s.toString();
				if (!TextUtils.isEmpty(msg)) {
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login:
			// 普通登录
			login();
			break;
		case R.id.forgot_password:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		}
	}

	private void login() {
		// The phone number is trimmed and sent as the server's login_id, and it is also stored
		// later as the user's phone.
		final String login_id = et_phone_num.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(login_id)) {
			Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("login_id", login_id);
				jsonObject.put("password", password);
				// The empty token string is used because no session exists before login.
				new BaseTask(this, "", "login", jsonObject) {
					@Override
					protected void onPostExecute(String result) {
						// A null result is ignored without a message to the user.
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// If "code" is missing it defaults to -1, so a reply without it
								// counts as a failure and shows codeDesc.
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString("codeDesc", "");
								if (error_code == 0) {
									loginSucceeded(OrdinaryLoginActivity.this, login_id, jsonObject);
								} else {
									Toast.makeText(OrdinaryLoginActivity.this, error_message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								SmartLog.w(OrdinaryLoginActivity.this.TAG, "自动登录失败", e);
								e.printStackTrace();
							}
						}
					}
				}.run();
			} catch (JSONException e) {
				SmartLog.w(TAG, "自动登录失败", e);
			}
		}
	}

	/**
	 * 登录成功：保存登录信息，登录环信后进入主页（手机号注册完成后也由此登录）
	 */
	public static void loginSucceeded(final Activity activity, String login_id, JSONObject jsonObject) {
		Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT)
				.show();
		// Each field has a default (0 or "") so a reply missing a key still builds a User. A
		// missing easemob_user or easemob_password then reaches the chat login as an empty string.
		final User user = new User();
		user.setTelphone(login_id);
		user.setExpire(jsonObject.optLong("expire", 0));
		user.setUserEasemobPassword(jsonObject.optString("easemob_password", ""));
		user.setToken(jsonObject.optString("token", ""));
		user.setUserEasemobName(jsonObject.optString("easemob_user", ""));
		user.setHeadImage(jsonObject.optString("head_img", ""));
		user.setUserGuid(jsonObject.optString("user_guid", ""));
		// The login info is cached before the chat login runs. If the chat login later fails, the
		// token and user stay saved.
		LocalCache.getInstance(activity).saveUserLoginInfo(user);
		
		// 如果已经登录过了，就退出环信上次账户，添加新账户
		if (HXSDKHelper.getInstance().isLogined()) {
			// Ends any earlier chat session first, so the new account's credentials are not added
			// on top of an old login.
			YQWApplication.getInstance().logout(null);
		}
		EMChatManager.getInstance().login(user.getUserEasemobName(), user.getUserEasemobPassword(), new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// The chat callbacks hand work to the UI thread before touching the Application,
				// the Toast or startActivity.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						YQWApplication.getInstance().setUserName(user.getUserEasemobName());
						YQWApplication.getInstance().setPassword(user.getUserEasemobPassword());
						
						// Groups and conversations are loaded before MainActivity opens, so the
						// main screen starts with the local chat data in memory.
						EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        
                        Intent intent = new Intent(activity, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this login screen and the rest
                        // of the back stack, so Back from the main screen does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    					activity.startActivity(intent);
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
