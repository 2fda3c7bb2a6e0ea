/*
 * Runs a three-step password reset in one activity by swapping layouts: phone number, then SMS
 * code, then new password. The step field records which layout is showing. Each swap looks up its
 * buttons and fields again, since the previous layout's views are gone. The number and code are
 * stored only after the server accepts them, and the later requests send them along. Back moves
 * one step back and refills the earlier field, and it leaves the screen only from step 1.
 */
package com.android.yiqiwan.personalcenter.activity.forgetpassword;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.task.GetResetPasswordYzmTask;
import com.android.yiqiwan.personalcenter.task.SetupNewPasswordTask;
import com.android.yiqiwan.personalcenter.task.WriteSmsPasswordTask;
import com.zaldavex.library.util.SmartLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：手机号获取验证码 -> 填写验证码 -> 设置新密码
 */
public class ResetPasswordActivity extends BaseActivity {

	private int step;// 当前步骤：1 手机号，2 验证码，3 新密码

	private EditText et_phone_num;
	private EditText et_sms_password;
	private EditText et_password;
	private EditText et_confirm_password;

	private String mobile;
	private String confirm_code;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_reset_password);
	}

	@Override
	public void init() {
		initResetPassword();
	}

	/**
	 * 第一步：手机号
	 */
	private void initResetPassword() {
		// Expects the phone layout to be in place already: init relies on setContentView(), and
		// onBackPressed sets the layout itself before calling this.
		step = 1;
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.confirm_send).setOnClickListener(this);
		et_phone_num = (EditText) findViewById(R.id.phone_num);
	}

	/**
	 * 第二步：短信验证码
	 */
	private void showWriteSmsPassword() {
		step = 2;
		// Replacing the layout drops the old views, so the back button, the next button and the
		// code field are bound again from the new one.
		setContentView(R.layout.activity_write_sms_password);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		et_sms_password = (EditText) findViewById(R.id.sms_password);
	}

	/**
	 * 第三步：新密码
	 */
	private void showSetupNewPassword() {
		step = 3;
		setContentView(R.layout.activity_setup_new_password);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.complete).setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.password);
		et_confirm_password = (EditText) findViewById(R.id.confirm_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Routes the on-screen back button through the same step logic as the system back key.
			onBackPressed();
			break;
		case R.id.confirm_send:
			getYzm();
			break;
		case R.id.next:
			checkSmsPassword();
			break;
		case R.id.complete:
			setupNewPassword();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (step == 2) {
			setContentView(R.layout.activity_reset_password);
			initResetPassword();
			// Restores the number the server accepted; step 2 is reached only after that, so
			// mobile is set here.
			et_phone_num.setText(mobile);
		} else if (step == 3) {
			showWriteSmsPassword();
			// showWriteSmsPassword recreates the code field empty, so the code that passed the
			// check is put back.
			et_sms_password.setText(confirm_code);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 发送验证码
	 */
	private void getYzm() {
		final String phone = et_phone_num.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		new GetResetPasswordYzmTask(phone) {
			@Override
			protected void onPostExecute(String result) {
				// A null result shows nothing and keeps the user on this step; a non-zero code
				// shows the server's codeDesc.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc", "");
						if (error_code == 0) {
							Toast.makeText(ResetPasswordActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
							// Kept only on success, so the later requests use the number the code
							// was sent to.
							mobile = phone;
							showWriteSmsPassword();
						} else {
							Toast.makeText(ResetPasswordActivity.this, error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "获取验证码失败", e);
					}
				}
			}
		}.run();
	}

	/**
	 * 校验验证码
	 */
	private void checkSmsPassword() {
		final String code = et_sms_password.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		new WriteSmsPasswordTask(mobile, code) {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc", "");
						if (error_code == 0) {
							// Stored for the final request and for refilling the field if the user
							// goes back from step 3.
							confirm_code = code;
							showSetupNewPassword();
						} else {
							Toast.makeText(ResetPasswordActivity.this, error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "短信验证码校验失败", e);
					}
				}
			}
		}.run();
	}

	/**
	 * 设置新密码
	 */
	private void setupNewPassword() {
		String newpass = et_password.getText().toString().trim();
		String renewpass = et_confirm_password.getText().toString().trim();
		if (TextUtils.isEmpty(newpass)) {
			Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(renewpass)) {
			Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (!newpass.equals(renewpass)) {
			// Both entries were trimmed first, so "abc " and "abc" count as equal and the trimmed
			// value is what gets sent.
			Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
		} else {
			// Sends both password entries together with the number and code accepted in the
			// earlier steps.
			new SetupNewPasswordTask(mobile, confirm_code, newpass, renewpass) {
				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								Toast.makeText(ResetPasswordActivity.this, "密码重置成功，请重新登录", Toast.LENGTH_SHORT).show();
								// Closes the whole flow on success; the user must then log in with
								// the new password.
								finish();
							} else {
								Toast.makeText(ResetPasswordActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(TAG, "重置密码失败", e);
						}
					}
				}
			}.run();
		}
	}
}
