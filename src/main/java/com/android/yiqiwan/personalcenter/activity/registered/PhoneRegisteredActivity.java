/*
 * Runs a new user's registration as three screens inside one activity. Each screen swaps the
 * content view and sets the step field, so one onClick can route the shared back and next ids.
 * Step 1 checks the phone number and code locally and can ask the server to send a code. Step 2
 * sends these values with the password and keeps the returned token. Step 3 uses that token to
 * upload an avatar and save the nickname and avatar URL, then logs in with the stored phone and
 * password. Every JSON reply counts as success only when "code" is 0; otherwise its "codeDesc" is
 * shown in a toast.
 */
package com.android.yiqiwan.personalcenter.activity.registered;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.general.contants.UrlConstants;
import com.android.general.http.ImageUtil;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.activity.OrdinaryLoginActivity;
import com.android.yiqiwan.personalcenter.task.GetRegisterYzmTask;
import com.android.yiqiwan.personalcenter.task.Ordinary_LoginTask;
import com.android.yiqiwan.personalcenter.task.Ordinary_RegisteredTask;
import com.android.yiqiwan.personalcenter.task.Update_UserInfoTask;
import com.android.yiqiwan.personalcenter.task.UploadPicTask;
import com.zaldavex.library.util.SmartLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册：填写手机号和验证码 -> 设置密码 -> 完善资料（头像、昵称），完成后登录
 */
public class PhoneRegisteredActivity extends BaseActivity {
	/**
	 * Request code for the gallery pick; onActivityResult handles only this code.
	 */
	private static final int REQUEST_CODE_LOCAL = 1;

	/**
	 * Each screen's set-up method sets it before wiring its listeners; onClick and onBackPressed
	 * read it to tell screens apart.
	 */
	private int step;// 当前步骤：1 手机号，2 密码，3 资料

	private EditText et_phone_num;
	private EditText et_invite_code;
	private EditText et_yzm;
	private EditText et_password;
	private EditText et_confirm_password;
	private EditText et_name;
	private ImageView iv_head_img;

	/**
	 * Copied from step 1 only after it validates, so the values outlive the layout swap;
	 * registration sends them and going back restores them.
	 */
	private String telphone;
	private String inviter_mobile;
	private String code;
	/**
	 * Set only after registration succeeds, and reused for the automatic login at the end.
	 */
	private String password;
	/**
	 * Token from the registration reply, "" if the reply has none; the avatar upload and the
	 * profile update both send it.
	 */
	private String token;
	/**
	 * Stays null unless an upload succeeds; a later successful upload overwrites it.
	 */
	private String headImgUrl;// 上传后的头像地址

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_phone_registered);
	}

	@Override
	public void init() {
		// Wires the views of the layout set in setContentView, which must be
		// activity_phone_registered.
		initPhoneRegistered();
	}

	/**
	 * 第一步：手机号、邀请码、验证码
	 */
	private void initPhoneRegistered() {
		step = 1;
		// Called again after the layout is re-inflated in onBackPressed, so listeners and EditText
		// fields point at the new views, not the discarded ones.
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.hq_yzm).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.xieyi).setOnClickListener(this);
		et_phone_num = (EditText) findViewById(R.id.phone_num);
		et_invite_code = (EditText) findViewById(R.id.invite_code);
		et_yzm = (EditText) findViewById(R.id.yzm);
	}

	/**
	 * 第二步：设置密码
	 */
	private void showSetupPassword() {
		step = 2;
		// Replacing the content view drops the step 1 views, so checkPhoneAndYzm must already have
		// copied their values into fields.
		setContentView(R.layout.activity_setup_password);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.password);
		et_confirm_password = (EditText) findViewById(R.id.confirm_password);
	}

	/**
	 * 第三步：完善资料
	 */
	private void showCreateUserInfo() {
		step = 3;
		setContentView(R.layout.activity_create_user_info);
		findViewById(R.id.add_head_img).setOnClickListener(this);
		findViewById(R.id.complete).setOnClickListener(this);
		iv_head_img = (ImageView) findViewById(R.id.head_img);
		et_name = (EditText) findViewById(R.id.name);
	}

	@Override
	public void onClick(View v) {
		// Ids from all three layouts share this switch; only views in the current layout can fire.
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.hq_yzm:
			getYzm();
			break;
		case R.id.xieyi:
			startActivity(new Intent(this, XieYiActivity.class));
			break;
		case R.id.next:
			// The same next id means "validate phone" on step 1 and "register" on step 2; any
			// other step ignores it.
			if (step == 1) {
				checkPhoneAndYzm();
			} else if (step == 2) {
				registered();
			}
			break;
		case R.id.add_head_img:
			selectPicFromLocal();
			break;
		case R.id.complete:
			complete();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Only step 2 steps back within the activity. Steps 1 and 3 hand back to the default
		// handling, so step 3 is never re-entered through back.
		if (step == 2) {
			// 返回第一步，保留已填写的内容
			setContentView(R.layout.activity_phone_registered);
			initPhoneRegistered();
			// Restores the values copied in checkPhoneAndYzm; the password typed on step 2 is not
			// kept.
			et_phone_num.setText(telphone);
			et_invite_code.setText(inviter_mobile);
			et_yzm.setText(code);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getYzm() {
		// Only the phone number is checked; the invite code is sent as typed, possibly empty.
		String mobile = et_phone_num.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		new GetRegisterYzmTask(mobile, et_invite_code.getText().toString().trim()) {
			@Override
			protected void onPostExecute(String result) {
				// A null result or unparsable JSON shows the user nothing; parse errors are only
				// logged.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The -1 default makes a reply without "code" a failure, which shows its
						// "codeDesc" or an empty toast.
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc", "");
						if (error_code == 0) {
							Toast.makeText(PhoneRegisteredActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PhoneRegisteredActivity.this, error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "获取验证码失败", e);
					}
				}
			}
		}.run();
	}

	private void checkPhoneAndYzm() {
		String mobile = et_phone_num.getText().toString().trim();
		String yzm = et_yzm.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(yzm)) {
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			// Values are saved once both fields are non-empty; the code itself is checked by the
			// server only at registration.
			telphone = mobile;
			inviter_mobile = et_invite_code.getText().toString().trim();
			code = yzm;
			showSetupPassword();
		}
	}

	/**
	 * 注册
	 */
	private void registered() {
		// Both entries are trimmed before comparing, so "ab " and "ab" count as equal.
		final String pwd = et_password.getText().toString().trim();
		String repassword = et_confirm_password.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(repassword)) {
			Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(repassword)) {
			Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
		} else {
			// repassword equals pwd by this point, so both password arguments carry the same text.
			new Ordinary_RegisteredTask(telphone, pwd, code, inviter_mobile, repassword) {
				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								Toast.makeText(PhoneRegisteredActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
								// The trimmed password is kept for the final login.
								password = pwd;
								token = jsonObject.optString("token", "");
								showCreateUserInfo();
							} else {
								Toast.makeText(PhoneRegisteredActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(TAG, "注册失败", e);
						}
					}
				}
			}.run();
		}
	}

	/**
	 * 从相册选择头像
	 */
	private void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image picker is used; from 19 on, the media store picker, whose
		// Uri getPicturePath resolves through the DATA column.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick that returns data is handled; a cancel leaves the shown avatar
		// and headImgUrl unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOCAL && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				String path = getPicturePath(uri);
				if (TextUtils.isEmpty(path)) {
					Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
				} else {
					// The preview is decoded sampled to 300 by 300. The upload reads the file at
					// path itself, so it still runs if the preview decode fails.
					Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(path, 300, 300);
					if (bitmap != null) {
						iv_head_img.setImageBitmap(bitmap);
					}
					uploadHeadImg(path);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 图库返回的Uri转成文件路径
	 */
	private String getPicturePath(Uri uri) {
		// A null cursor falls through to treating the Uri's path as a file path, used only if that
		// file exists.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			String path = null;
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex != -1) {
					path = cursor.getString(columnIndex);
				}
			}
			cursor.close();
			// A missing column, an empty cursor or the literal text "null" all give null, which
			// the caller reports as "找不到图片".
			return (path == null || path.equals("null")) ? null : path;
		}
		File file = new File(uri.getPath());
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/**
	 * 上传头像
	 */
	private void uploadHeadImg(String path) {
		// The progress dialog cannot be cancelled, so the user waits until onPostExecute dismisses
		// it.
		new UploadPicTask(token, path, 150, 150) {
			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(PhoneRegisteredActivity.this);
				dialog.setMessage("正在上传头像...");
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismissed first so that every outcome, including a null result or bad JSON,
				// closes the dialog.
				dialog.dismiss();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Success here is judged by the presence of fileFieldStorageFileName, not
						// by "code"; that name is appended to IMAGE_PREFIX to form the URL
						// complete() sends.
						if (jsonObject.has("fileFieldStorageFileName")) {
							headImgUrl = UrlConstants.IMAGE_PREFIX + jsonObject.optString("fileFieldStorageFileName", "");
							Toast.makeText(PhoneRegisteredActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
						} else {
							String commonMessage = jsonObject.optString("commonMessage", "");
							Toast.makeText(PhoneRegisteredActivity.this, commonMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "上传头像失败", e);
					}
				}
			}
		}.run();
	}

	/**
	 * 保存资料后登录
	 */
	private void complete() {
		String user_name = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(user_name)) {
			Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Sends only the nickname and headImgUrl; the other arguments are null, and headImgUrl is
		// null too when no upload succeeded.
		new Update_UserInfoTask(token, null, null, user_name, null, headImgUrl) {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc", "");
						if (error_code == 0) {
							// Login runs only after the profile is saved, reusing the phone and
							// password from the earlier steps.
							login();
						} else {
							Toast.makeText(PhoneRegisteredActivity.this, error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "更新用户信息失败", e);
					}
				}
			}
		}.run();
	}

	private void login() {
		new Ordinary_LoginTask(telphone, password) {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc", "");
						if (error_code == 0) {
							// The full login reply is handed over along with the phone number.
							OrdinaryLoginActivity.loginSucceeded(PhoneRegisteredActivity.this, telphone, jsonObject);
						} else {
							Toast.makeText(PhoneRegisteredActivity.this, error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "登录失败", e);
					}
				}
			}
		}.run();
	}
}
