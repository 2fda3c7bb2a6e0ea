/*
 * Edits the user's self-introduction and saves it to the server with an "updateUser" BaseTask. The
 * User arrives in the "user" extra, and the field is prefilled with its introduction with the
 * cursor placed at the end. On code 0 the new introduction is stored on the User, which is
 * returned to the caller with RESULT_OK. Back, from either the back button or the system key,
 * opens a confirmation dialog, and confirming returns the User without the unsaved text.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自我介绍页面
 * */
public class SelfIntroductionActivity extends BaseActivity {

	private EditText content;
	private AlertDialog dialog;
	private User user;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_self_introduction);
		user = (User) getIntent().getSerializableExtra("user");
	}

	@Override
	public void init() {
		findViewById(R.id.ll_self_introduction_back).setOnClickListener(this);
		findViewById(R.id.tv_self_introduction_preservation)
				.setOnClickListener(this);
		content = (EditText) findViewById(R.id.edit_self_introduction_content);
		// The field is filled and the cursor moved only when there is an existing introduction to
		// show.
		if(!TextUtils.isEmpty(user.getIntroduction())){
			content.setText(user.getIntroduction());
			CharSequence text = content.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length()); // 设置光标在文本末端。
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_self_introduction_back:
			onBackPressed();
			break;
		case R.id.tv_self_introduction_preservation:
			preservation();
			break;
		case R.id.tv_dialog_sure:
			// Confirming leaves without saving, so the returned User still holds the introduction
			// it arrived with.
			Intent intent = new Intent(this, EditDataActivity.class);
			intent.putExtra("user", user);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_dialog_cancel:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	// 点击返回按钮
	@Override
	public void onBackPressed() {
		// Because back is overridden, the system back key never closes the screen directly. Only
		// confirming in the dialog or a successful save finishes it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0); // 隐藏键盘
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽度
		int width = display.getWidth();
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(R.layout.dialog_change_self_introduction);
		Window window = dialog.getWindow();
		window.setLayout(width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT); // 宽度为屏幕的4/5
		window.findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
		window.findViewById(R.id.tv_dialog_sure).setOnClickListener(this);
	}

	// 保存
	private void preservation() {
		try {
			JSONObject obj = new JSONObject();
			// Empty text sends no request and shows no message.
			if (!TextUtils.isEmpty(content.getText().toString())) {
				obj.put("introduction", content.getText().toString());
				BaseTask task = new BaseTask(this, user.getToken(),
						"updateUser", obj) {

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString(
										"codeDesc", "");
								if (error_code == 0) {
									Toast.makeText(
											SelfIntroductionActivity.this,
											getResources()
													.getString(
															R.string.modify_self_introduction_to_succeed),
											Toast.LENGTH_SHORT).show();
									// The User's introduction is changed only after the server
									// replies with code 0.
									user.setIntroduction(content.getText()
											.toString());
									Intent intent = new Intent(
											SelfIntroductionActivity.this,
											EditDataActivity.class);
									intent.putExtra("user", user);
									setResult(Activity.RESULT_OK, intent);
									finish();
								} else {
									Toast.makeText(
											SelfIntroductionActivity.this,
											error_message, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				};

				task.run();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
