/*
 * Lists the people that the user passed in the "user" extra follows, loads them page by page, and
 * lets each row's state control send a follow or unfollow request. getData posts a
 * "get_follow_array" request for the current pager. Its response handler passes a code-0 reply to
 * setData, which appends the entries to the shared list, rebinds the list view, and calls getData
 * again while pages come back full. Tapping a row opens PersonalDetailsActivity. The adapter's
 * callback reaches changeState, which flips the local flags and hands the matching operation to
 * changeNet.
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

public class FriendActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		FriendAdapter.MyItemStateChangeListenter {
	private User user;
	private ListView show;
	private List<FriendModel> list;
	private FriendAdapter adapter;
	/**
	 * Sent as the page size; pages are requested one after another until a shorter one comes.
	 */
	private static final String PAGE_SIZE = "5";
	/**
	 * Current page index, from 1.
	 */
	private int pager = 1;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_friend);
		// The user must come in the intent; if it is null, getData and changeNet send nothing and
		// the screen stays empty.
		user = (User) getIntent().getSerializableExtra("user");
		// The list is created here, before init runs, because getData's reply, setData and
		// onRestart all work on this one instance.
		list = new ArrayList<FriendModel>();
	}

	@Override
	public void init() {
		show = (ListView) findViewById(R.id.lv_friend_show);
		show.setOnItemClickListener(this);
		findViewById(R.id.ll_friend_back).setOnClickListener(this);
		findViewById(R.id.ll_friend_addfriend).setOnClickListener(this);

		getData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Cleared before reloading so returning from another screen does not append a second copy
		// of the same pages; the list view is told, so no row outlives its entry.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pager = 1;
		getData();
	}

	private void getData() {
		if (user != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("operation", "get_follow_array");
				obj.put("user_guid", user.getUserGuid());
				// Page index and page size are both sent as strings.
				obj.put("page_index", String.valueOf(pager));
				obj.put("page_size", PAGE_SIZE);

				new BaseTask(FriendActivity.this, user.getToken(), "friend",
						obj) {

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A reply without "code" counts as -1, so it takes the error
								// branch; the toast then shows "codeDesc", or empty text if that
								// is missing too.
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString(
										"codeDesc", "");
								if (error_code == 0) {
									setData(result);
								} else {
									Toast.makeText(FriendActivity.this,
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
			// getJSONArray and getString throw when a key is missing, which ends parsing at that
			// entry; entries already added stay in the list and no further page is requested.
			JSONArray array = new JSONObject(result).getJSONArray("user_array");

			for (int i = 0; i < array.length(); i++) {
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

				adapter = new FriendAdapter(FriendActivity.this, list);
				adapter.setMyItemStateChangeListenter(this);
				show.setAdapter(adapter);
			}
			// Example: with 12 follows, pages 1 and 2 return 5 each and each triggers the next
			// request; page 3 returns 2 and paging stops. With exactly 10, a third request returns
			// an empty array, adds nothing and stops.
			if (array.length() == Integer.parseInt(PAGE_SIZE)) {
				pager++;
				getData();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_friend_back:
			finish();
			break;
		case R.id.ll_friend_addfriend:
			startActivity(new Intent(this, AddFriendActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The model is read through the adapter at the tapped position, and its guid tells the
		// details screen which user to show.
		FriendModel friendModel = (FriendModel) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(FriendActivity.this,
				PersonalDetailsActivity.class);
		intent.putExtra("user_guid", friendModel.getGuid());
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	public void setOnMyItemStateChangeListenter(int position) {
		changeState(position);
	}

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

	/**
	 * position indexes the shared list, so it must still point to the row the user tapped.
	 */
	private void changeNet(String operation, final int position) {
		if (user != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("operation", operation);
				obj.put("user_guid", user.getUserGuid());
				// user_guid and from_guid both carry the signed-in user's guid, and to_guid
				// carries the row's guid.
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
									// The adapter exists here because a row could only be tapped
									// after setData had bound one.
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(FriendActivity.this,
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
