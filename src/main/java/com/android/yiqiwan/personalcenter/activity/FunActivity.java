/*
 * Lists the users who follow the user from the "user" extra, loaded in pages of five, with per-row
 * follow controls. init sets pager to 1 and calls getData, which posts "get_followed_array". A
 * code-0 reply goes to setData, which appends the entries to the shared list, rebinds the adapter,
 * and requests the next page while pages come back full. Row taps open PersonalDetailsActivity.
 * The adapter's state callback runs changeState, which updates the local flags and sends "follow"
 * or "unfollow" through changeNet. The list is filled only once, in init; nothing reloads it when
 * the screen returns.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.entity.FriendModel;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.adapter.FriendAdapter;
import com.android.yiqiwan.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		FriendAdapter.MyItemStateChangeListenter {
	private User user;
	private ListView show;
	private List<FriendModel> list;
	private FriendAdapter adapter;
	/**
	 * Current page index; it starts at 1 and advances after each full page.
	 */
	private int pager;
	private static final String PAGE_SIZE = "5";

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_fun);
		// Without a user in the intent, no request is sent and the list stays empty.
		user = (User) getIntent().getSerializableExtra("user");
		list = new ArrayList<FriendModel>();
	}

	@Override
	public void init() {
		show = (ListView) findViewById(R.id.lv_fun_show);
		findViewById(R.id.ll_fun_back).setOnClickListener(this);
		show.setOnItemClickListener(this);

		// pager starts at 1 here rather than at its declaration; setData depends on this value
		// when it advances to the next page.
		pager = 1;
		// Pages of five are loaded one after another until a shorter one comes.
		getData(pager);
	}

	/**
	 * The parameter shadows the field. The request uses the argument, while setData advances the
	 * field with ++pager and passes the new value back in.
	 */
	private void getData(int pager) {
		if (user != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("operation", "get_followed_array");
				obj.put("user_guid", user.getUserGuid());
				obj.put("page_index", String.valueOf(pager));
				obj.put("page_size", PAGE_SIZE);

				new BaseTask(this, user.getToken(), "friend", obj) {

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A missing "code" reads as -1 and is treated as an error, so its
								// toast text comes from "codeDesc".
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString(
										"codeDesc", "");
								if (error_code == 0) {
									setData(result);
								} else {
									Toast.makeText(FunActivity.this,
											error_message, Toast.LENGTH_SHORT)
											.show();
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
	}

	private void setData(String result) {
		try {
			JSONArray array = new JSONObject(result).getJSONArray("user_array");

			int len = array.length();
			// An empty array shows a short toast and adds nothing. This happens when there are no
			// followers, or when the count is a multiple of five: with 10 followers, pages 1 and 2
			// are full and the page 3 request comes back empty.
			if (len <= 0) {
				Toast.makeText(FunActivity.this, "已经是最后一页",
						Toast.LENGTH_SHORT).show();
			} else {
				for (int i = 0; i < len; i++) {
					JSONObject arrayObj = array.getJSONObject(i);
					FriendModel model = new FriendModel();
					model.setI_follow_him(arrayObj.getString("i_follow_him"));
					model.setUser_name(arrayObj.getString("user_name"));
					model.setHe_follow_me(arrayObj.getString("he_follow_me"));
					model.setAlso(arrayObj.getString("also"));
					model.setGrade(arrayObj.getString("grade"));
					model.setHead_image(arrayObj.getString("head_image"));
					model.setGuid(arrayObj.getString("guid"));
					list.add(model);

					adapter = new FriendAdapter(FunActivity.this, list);
					adapter.setMyItemStateChangeListenter(this);
					show.setAdapter(adapter);

				}
				// Only a page of exactly five triggers the next request, so a shorter page ends
				// loading.
				if (len == Integer.parseInt(PAGE_SIZE)) {
					getData(++pager);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_fun_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FriendModel friendModel = (FriendModel) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(FunActivity.this,
				PersonalDetailsActivity.class);
		intent.putExtra("user_guid", friendModel.getGuid());
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	public void setOnMyItemStateChangeListenter(int position) {
		changeState(position);
	}

	/**
	 * The same order and outcomes as the followed list: also first, then he_follow_me, then
	 * i_follow_him; otherwise it follows. Flags are set locally before the request; a code-0 reply
	 * redraws, and an error shows a toast without restoring the old values.
	 */
	private void changeState(int position) {
		FriendModel model = list.get(position);
		if ("true".equals(model.getAlso())) {
			changeNet("unfollow", position);
			model.setAlso("false");
			model.setI_follow_him("false");
		} else if ("true".equals(model.getHe_follow_me())) {
			changeNet("follow", position);
			model.setAlso("true");
			model.setI_follow_him("true");
		} else if ("true".equals(model.getI_follow_him())) {
			changeNet("unfollow", position);
			model.setI_follow_him("false");
		} else {
			model.setI_follow_him("true");
			changeNet("follow", position);
		}
	}

	private void changeNet(String operation, final int position) {
		if (user != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("operation", operation);
				obj.put("user_guid", user.getUserGuid());
				// from_guid repeats the signed-in user's guid, and to_guid is the guid of the row
				// at position.
				obj.put("from_guid", user.getUserGuid());
				obj.put("to_guid", list.get(position).getGuid());

				new BaseTask(this, user.getToken(), "friend", obj) {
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
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(FunActivity.this,
											error_message, Toast.LENGTH_SHORT)
											.show();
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
	}
}
