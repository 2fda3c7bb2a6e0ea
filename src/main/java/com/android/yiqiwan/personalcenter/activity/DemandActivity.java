/*
 * Collects a travel request made of destination, head count and further notes, and sends it as
 * createFeedback for the logged-in user. submit checks the three fields in that order and shows a
 * toast for the first one left empty, so only one message appears per tap. On a zero response code
 * it confirms and closes the screen; otherwise it shows the server's codeDesc.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交需求
 */
public class DemandActivity extends BaseActivity {
	private EditText et_where_go;
	private EditText et_fewer_people;
	private EditText et_other_description;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_demand);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		et_where_go = (EditText) findViewById(R.id.where_go);
		et_fewer_people = (EditText) findViewById(R.id.fewer_people);
		et_other_description = (EditText) findViewById(R.id.other_description);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	private void submit() {
		// trim runs before the emptiness check, so input made only of spaces counts as empty.
		String where_go = et_where_go.getText().toString().trim();
		if (TextUtils.isEmpty(where_go)) {
			Toast.makeText(this, "目的地不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String fewer_people = et_fewer_people.getText().toString().trim();
			if (TextUtils.isEmpty(fewer_people)) {
				Toast.makeText(this, "人数不能为空", Toast.LENGTH_SHORT).show();
			} else {
				String other_description = et_other_description.getText().toString().trim();
				if (TextUtils.isEmpty(other_description)) {
					Toast.makeText(this, "其他说明不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// With no cached login the tap does nothing further and shows no message.
					User user = LocalCache.getInstance(this).getUserLoginInfo();
					if (user != null) {
						String token = user.getToken();
						String user_guid = user.getUserGuid();
						
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("user_guid", user_guid);
							jsonObject.put("where_to", where_go);
							// The head count is sent as the raw trimmed text; nothing here checks
							// that it is a number.
							jsonObject.put("how_many_people", fewer_people);
							jsonObject.put("content", other_description);
						} catch (JSONException e) {
							SmartLog.w(TAG, "提交你的需求失败", e);
						}
						
						new BaseTask(this, token, "createFeedback", jsonObject) {
							protected void onPostExecute(String result) {
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										int error_code = jsonObject.optInt("code", -1);
										String error_message = jsonObject.optString("codeDesc", "");

										if (error_code == 0) {
											Toast.makeText(DemandActivity.this, "您的需求提交成功", Toast.LENGTH_SHORT).show();
											// finish only follows success, so on an error code the
											// typed text stays for another try.
											finish();
										} else {
											Toast.makeText(DemandActivity.this, error_message, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										SmartLog.w(TAG, "获取我的订单列表失败", e);
										e.printStackTrace();
									}
								}
							}
						}.run();
					}
				}
			}
		}
	}
}
