/*
 * Searches users by keyword, lists the matches, and lets the user follow or unfollow each one or
 * open a match's detail page. A search sends the keywords through a "getUserList" BaseTask; on
 * code 0 the list is cleared and rebuilt from the reply's user_array. The adapter reports a click
 * on a row's follow control through setOnMyItemStateChangeListenter, which flips that row's
 * FriendModel flags and sends a "friend" request. The rows are redrawn once that request returns
 * code 0. The logged-in User comes from LocalCache, and if there is none, neither request is sent.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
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

/**
 * 搜索好友
 * */
public class SearchFriendActivity extends BaseActivity implements
		FriendAdapter.MyItemStateChangeListenter, AdapterView.OnItemClickListener {

	private User user;

	private EditText content;
	private LinearLayout nosearch;
	private ListView show;
	private List<FriendModel> list;
	private FriendAdapter adapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_search_friend);
		user = LocalCache.getInstance(this).getUserLoginInfo();
		list = new ArrayList<FriendModel>();
	}

	@Override
	public void init() {
		findViewById(R.id.tv_search_friend_search).setOnClickListener(this);
		findViewById(R.id.ll_search_friend_back).setOnClickListener(this);
		content = (EditText) findViewById(R.id.edit_search_friend_content);
		show = (ListView) findViewById(R.id.lv_search_friend_show);
		show.setOnItemClickListener(this);
		nosearch = (LinearLayout) findViewById(R.id.ll_search_friend_nosearch);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search_friend_back:
			finish();
			break;
		case R.id.tv_search_friend_search:
			String myContent = content.getText().toString();
			// A blank search field sends nothing.
			if (!TextUtils.isEmpty(myContent)) {
				searchData(myContent);
			}
			break;

		default:
			break;
		}
	}

	// 搜索
	private void searchData(String myContent) {
		if (user != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("keywords", myContent);
				BaseTask task = new BaseTask(this, user.getToken(),
						"getUserList", obj) {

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
									// Because the list is cleared only on success, an error reply
									// keeps the previous results on screen.
									list.clear();
									setData(result);
								} else {
									Toast.makeText(SearchFriendActivity.this,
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 数据
	private void setData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray array = jsonObject.getJSONArray("user_array");
			int length = array.length();
			// An empty user_array hides the list and shows the no-result view.
			if (length <= 0) {
				show.setVisibility(View.GONE);
				nosearch.setVisibility(View.VISIBLE);
			} else {
				show.setVisibility(View.VISIBLE);
				nosearch.setVisibility(View.GONE);
				for (int i = 0; i < length; i++) {
					// getString throws when a field is missing. The exception ends the loop, so
					// the models parsed before it stay in the list.
					JSONObject userJson = array.getJSONObject(i);
					FriendModel model = new FriendModel();
					model.setI_follow_him(userJson
							.getString("i_follow_him"));
					model.setUser_name(userJson.getString("nick_name"));
					model.setHe_follow_me(userJson.getString("he_follow_me"));
					model.setAlso(userJson.getString("also"));
					model.setGrade(userJson.getString("grade"));
					model.setHead_image(userJson.getString("head_image"));
					model.setGuid(userJson.getString("user_guid"));
					list.add(model);
					adapter = new FriendAdapter(this, list);
					adapter.setMyItemStateChangeListenter(this);
					show.setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOnMyItemStateChangeListenter(int position) {
		changeState(position);
	}

	// 改变状态
	private void changeState(int position) {
		FriendModel model = list.get(position);
		if ("true".equals(model.getAlso())) { // 相互关注 -> 取消关注
			changeNet("unfollow", position);
			// The flags are changed locally without waiting for the reply; only the row refresh
			// waits for code 0.
			model.setAlso("false");
			model.setI_follow_him("false");
		} else {
			if ("true".equals(model.getHe_follow_me())) { // 单方关注(对方关注自己)
															// -> 相互关注
				changeNet("follow", position);
				model.setAlso("true");
				model.setI_follow_him("true");
			} else {
				if ("true".equals(model.getI_follow_him())) { // 单方关注(自己关注对方)
																// -> 取消关注
					changeNet("unfollow", position);
					model.setI_follow_him("false");
				} else { // 加关注
					model.setI_follow_him("true");
					changeNet("follow", position);
				}
			}
		}
	}

	// 网络改变关注状态
	private void changeNet(String operation, int position) {
		if (user != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("operation", operation);
				// Both user_guid and from_guid are the logged-in user, and to_guid is the user
				// shown in the row.
				obj.put("user_guid", user.getUserGuid());
				obj.put("from_guid", user.getUserGuid());
				obj.put("to_guid", list.get(position).getGuid());
				BaseTask task = new BaseTask(this, user.getToken(), "friend",
						obj) {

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
									Toast.makeText(SearchFriendActivity.this,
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the details page for the clicked match, passing its guid and type 1.
		FriendModel friendModel = (FriendModel) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(this, PersonalDetailsActivity.class);
		intent.putExtra("user_guid", friendModel.getGuid());
		intent.putExtra("type", 1);
		startActivity(intent);
	}
}
