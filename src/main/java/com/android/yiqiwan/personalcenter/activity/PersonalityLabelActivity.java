/*
 * Lets the user edit their personal tags by moving entries between a recommended grid and their
 * own grid, or by typing new ones, and then saves them to the server. Both grids are backed by
 * string lists parsed from JSON arrays on the User passed in the "user" extra. init fills myList
 * and ends it with a "添加标签" entry that opens the add dialog, and getDataList fills reList. Item
 * clicks move a tag to the other list, inserting it before that list's last entry so the add entry
 * and the trailing blank stay at the end. Saving sends the tags through an "updateUser" BaseTask,
 * and on code 0 the updated User is returned to the caller.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.adapter.MyTagsAdapter;
import com.android.yiqiwan.personalcenter.adapter.ReTagsAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个性标签
 * */
public class PersonalityLabelActivity extends BaseActivity {

	private CustomListView reTags, myTags;

	private List<String> reList;
	private List<String> myList;

	private ReTagsAdapter reAdapter;
	private MyTagsAdapter myAdapter;

	private User user;

	private EditText content;

	private Dialog dialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_personality_label);
		user = (User) getIntent().getSerializableExtra("user");
	}

	@Override
	public void init() {
		reTags = (CustomListView) findViewById(R.id.gv_personality_label_retags);
		myTags = (CustomListView) findViewById(R.id.gv_personality_label_mytags);
		findViewById(R.id.ll_personality_label_back).setOnClickListener(this);
		findViewById(R.id.tv_personality_label_preservation)
				.setOnClickListener(this);

		reList = new ArrayList<String>();
		myList = new ArrayList<String>();
		myList.clear();
		reList.clear();
		try {
			// If the tags string fails to parse, the exception is only logged and myList ends up
			// holding just the add entry.
			JSONArray array = new JSONArray(user.getTags());
			for (int i = 0; i < array.length(); i++) {
				myList.add(array.get(i).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The add entry is appended last and is never moved or removed, because clicking it opens
		// the dialog. Every insert into myList uses size - 1, so this entry stays the final
		// element.
		myList.add("添加标签");

		reAdapter = new ReTagsAdapter(this, reList);
		reTags.setAdapter(reAdapter);
		reAdapter.notifyDataSetChanged();
		reTags.setOnItemClickListener(new MyOnItemClickListener("reTags"));
		reTags.setDividerHeight(10);
		reTags.setDividerWidth(10);

		myAdapter = new MyTagsAdapter(this, myList);
		myTags.setAdapter(myAdapter);
		myTags.setOnItemClickListener(new MyOnItemClickListener("myTags"));
		myTags.setDividerHeight(10);
		myTags.setDividerWidth(10);

		getDataList();
	}

	/**
	 * Static, so the timestamp is shared by every instance of this activity.
	 */
	private static long lastClickTime;

	/**
	 * Returns true when called less than 2000 ms after the last call that returned false, and only
	 * false results record the time. For example, calls at 0, 1500 and 2500 ms return false, true,
	 * false, so the limit toast appears at most once every two seconds.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ((0 < timeD) && (timeD < 2000)) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	// 获取reList
	private void getDataList() {
		try {
			JSONArray array = new JSONArray(user.getReTags());
			for (int i = 0; i < array.length(); i++) {
				reList.add(array.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A trailing empty entry is appended after the recommended tags, even when they are
		// missing; clicks on the last position are ignored and moved tags are inserted before it,
		// so it always stays last.
		reList.add("");
		reAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_personality_label_back:
			Intent intent = new Intent(this, EditDataActivity.class);
			intent.putExtra("user", user);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_personality_label_preservation:
			preservation();
			break;
		case R.id.tv_dialog_add_tags_sure:
			String text = content.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				// myList includes the add entry, so a size of 10 means nine real tags, and the new
				// one makes ten. At size 11 the toast is shown instead.
				if (myList.size() <= 10) {
					myList.add(myList.size() - 1, text);
					myAdapter.notifyDataSetChanged();
					dialog.dismiss();
				} else {
					Toast.makeText(this, "您的标签个数不能大于10个",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "标签内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_dialog_add_tags_cancel:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	// 添加标签对话框
	private void showDialog() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽度
		int width = display.getWidth();
		dialog = new Dialog(this);
		// The title feature has to be requested before the dialog's content is set, so this call
		// comes ahead of show() and setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setContentView(R.layout.dialog_add_tags);
		Window window = dialog.getWindow();
		window.setLayout(width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT); // 宽度为屏幕的4/5
		window.findViewById(R.id.tv_dialog_add_tags_cancel)
				.setOnClickListener(this);
		window.findViewById(R.id.tv_dialog_add_tags_sure).setOnClickListener(
				this);
		content = (EditText) window
				.findViewById(R.id.edit_dialog_add_tags_content);

		content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

				}
			}
		});
	}

	private class MyOnItemClickListener implements OnItemClickListener {

		private String listName;

		public MyOnItemClickListener(String listName) {
			this.listName = listName;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if ("myTags".equals(listName)) {
				if ("添加标签".equals(myList.get(position))) {
					showDialog();
				} else {
					// A tag clicked in the user's own list goes back to the recommended list,
					// placed before its trailing blank.
					reList.add(reList.size() - 1, myList.get(position));
					myList.remove(position);

					myAdapter.notifyDataSetChanged();
					reAdapter.notifyDataSetChanged();
				}
			} else if ("reTags".equals(listName)) {
				// The last position is the trailing blank, which is not a tag.
				if (position == reList.size() - 1) {
					return;
				}
				// Eleven entries means ten real tags plus the add entry, which is the limit. The
				// fast-click check throttles the toast.
				if (myList.size() >= 11) {
					if (!isFastDoubleClick()) {
						Toast.makeText(PersonalityLabelActivity.this,
								"最多添加10个标签", Toast.LENGTH_SHORT).show();
					}
				} else {
					myList.add(myList.size() - 1, reList.get(position));

					reList.remove(position);

					myAdapter.notifyDataSetChanged();
					reAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 保存
	private void preservation() {
		try {
			JSONObject obj = new JSONObject();
			JSONArray array = new JSONArray();
			// The add entry is always last, so skipping it leaves indices 0..n-1 contiguous and
			// put(i, ...) builds an array with no gaps.
			for (int i = 0; i < myList.size(); i++) {
				if (!"添加标签".equals(myList.get(i))) {
					array.put(i, myList.get(i));
				}
			}
			// The tags are sent as the array's JSON text inside a string field, which is the same
			// form init parses from user.getTags().
			obj.put("tags", array.toString());

			// Kept final so the callback can store exactly the sent text on the User, and only
			// after the server confirms the change.
			final String tags = array.toString();

			BaseTask task = new BaseTask(this, user.getToken(), "updateUser",
					obj) {

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// An empty result is ignored with no message, and the screen stays open.
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString(
									"codeDesc", "");
							if (error_code == 0) {
								Toast.makeText(PersonalityLabelActivity.this,
										"修改个性标签成功", Toast.LENGTH_SHORT).show();
								user.setTags(tags);
								Intent intent = new Intent(
										PersonalityLabelActivity.this,
										EditDataActivity.class);
								intent.putExtra("user", user);
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(PersonalityLabelActivity.this,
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
