/*
 * Edits the user's nickname and returns the edited User to the caller. The User comes in through
 * the "user" extra, and the field opens filled with the current nickname, with the cursor at the
 * end. Save sends an "updateUser" request with "user_name". When the server answers with code 0,
 * the nickname is stored on the User and the User is returned with RESULT_OK. EditDataActivity
 * reads that result under request code 3 and redraws its screen.
 */
package com.android.yiqiwan.personalcenter.activity.modifieddata;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户用户名
 */
public class ChangeUserNameActivity extends BaseActivity {
	private EditText username;
	private User user;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_change_user_name);
		// init reads this User without a null check, so every caller must put a User in the "user"
		// extra.
		user = (User) getIntent().getSerializableExtra("user");
	}

	@Override
	public void init() {
		findViewById(R.id.ll_change_username_preservation).setOnClickListener(this);
		findViewById(R.id.ll_change_username_back).setOnClickListener(this);
		username = (EditText) findViewById(R.id.edit_change_username_username);
		if (!TextUtils.isEmpty(user.getNickName())) {
			username.setText(user.getNickName());
			// EditText holds its content as a Spannable. Setting the selection to text.length()
			// puts the cursor after the last character.
			CharSequence text = username.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_username_back:
			// Back also returns RESULT_OK with the User unchanged. The caller then redraws the
			// same data.
			Intent intent = new Intent(ChangeUserNameActivity.this, EditDataActivity.class);
			intent.putExtra("user", user);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.ll_change_username_preservation:
			preservation();
			break;
		}
	}

	private void preservation() {
		try {
			JSONObject obj = new JSONObject();
			// If the field is empty, no request is sent and no message is shown.
			if (!TextUtils.isEmpty(username.getText().toString())) {
				obj.put("user_name", username.getText().toString());
				new BaseTask(ChangeUserNameActivity.this, user.getToken(), "updateUser", obj) {

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A missing "code" becomes -1. Any non-zero code shows "codeDesc",
								// or an empty toast if that is missing too.
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString("codeDesc", "");
								if (error_code == 0) {
									Toast.makeText(ChangeUserNameActivity.this,
											getResources().getString(R.string.modify_user_name_successfully), Toast.LENGTH_SHORT).show();
									// The nickname is read from the field again when the response
									// arrives, not when Save was tapped.
									user.setNickName(username.getText().toString());
									Intent intent = new Intent(ChangeUserNameActivity.this, EditDataActivity.class);
									intent.putExtra("user", user);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									Toast.makeText(ChangeUserNameActivity.this, error_message, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}.run();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
