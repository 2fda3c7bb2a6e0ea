/*
 * Builds the direct-message inbox: a ListView backed by DirectMessageAdapter over a list this
 * class owns, with an empty-state view. Construction inflates the layout and at once requests the
 * conversation list, and refresh repeats that request. Tapping a row opens
 * SendDirectMessageActivity for that sender and zeroes its unread count locally. The redraw waits
 * until updateUnreadLabel is called, which checks the unreadChanged flag so the adapter is
 * notified only when a tap actually cleared a count.
 */
package com.android.yiqiwan.message.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.DirectMessage;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.message.activity.SendDirectMessageActivity;
import com.android.yiqiwan.message.adapter.DirectMessageAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信
 * 
 */

public class DirectMessageView implements AdapterView.OnItemClickListener {
	private Context context;
	private View view;
	private ListView listview;
	private DirectMessageAdapter adapter;
	/**
	 * The same list instance the adapter reads; it is cleared and refilled in place, never
	 * replaced, so the adapter always sees the current data.
	 */
	private List<DirectMessage> directMessages;
	/**
	 * Set when a click clears an unread count and reset by updateUnreadLabel after it redraws.
	 */
	private boolean unreadChanged = false;

	public DirectMessageView(Context mContext) {
		context = mContext;
		init();
	}

	private void init() {
		view = LayoutInflater.from(context)
				.inflate(R.layout.view_directmessage, null);
		listview = (ListView) view.findViewById(R.id.listview);
		directMessages = new ArrayList<DirectMessage>();
		adapter = new DirectMessageAdapter(context, directMessages);
		listview.setAdapter(adapter);
		listview.setEmptyView(view.findViewById(R.id.empty));
		listview.setOnItemClickListener(this);
		// Loading starts only after the adapter and list exist, so the response callback can fill
		// them.
		getData();
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		getData();
	}

	public View getView() {
		return view;
	}

	/**
	 * 获取私信列表
	 */
	private void getData() {
		// With no logged-in user no request is made and the list stays as it was.
		User user = LocalCache.getInstance(context).getUserLoginInfo();
		if (user != null) {
			String token = user.getToken();
			String user_guid = user.getUserGuid();
			JSONObject object = new JSONObject();
			try {
				object.put("user_guid", user_guid);
			} catch (JSONException e) {
				// If put fails the request is still sent with whatever the object holds.
				SmartLog.w("MessageView", "获取私信列表失败1", e);
			}

			// getDialogMessageList is sent with the token and a body holding user_guid; the reply
			// arrives as a string in onPostExecute.
			BaseTask task = new BaseTask(context, token,
					"getDialogMessageList", object) {

				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							// A missing code reads as -1 and so counts as an error, showing
							// codeDesc (empty if absent) in a toast.
							int error_code = json.optInt("code", -1);
							String error_message = json.optString("codeDesc",
									"");
							if (error_code == 0) {
								JSONArray jsonArray = json
										.optJSONArray("message_array");
								// Without message_array the current rows are kept; with it the
								// list is cleared before refilling so old conversations do not
								// linger.
								if (jsonArray != null) {
									directMessages.clear();
									directMessages.addAll(adapter
											.JsonFormToList(jsonArray));
									adapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(context, error_message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w("MessageView", "获取私信列表失败2", e);
						}

					}
				}

			};
			task.run();
		}
	}

	/**
	 * 更新未读标记
	 * 
	 */

	public void updateUnreadLabel() {
		if (unreadChanged) {
			adapter.notifyDataSetChanged();
			unreadChanged = false;
		}
	}

	/**
	 * item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DirectMessage directMessage = (DirectMessage) parent
				.getItemAtPosition(position);
		// Only a positive count is cleared and flagged; the row's badge hides once
		// updateUnreadLabel redraws, since the adapter shows it only for counts above zero.
		if (directMessage.getUnread_message_number() > 0) {
			directMessage.setUnread_message_number(0);
			unreadChanged = true;
		}
		Intent intent = new Intent(context, SendDirectMessageActivity.class);
		// The sender's guid and name go to the thread screen as extras.
		intent.putExtra("from_user_guid", directMessage.getFrom_user_guid());
		intent.putExtra("from_user_name", directMessage.getFrom_user_name());
		context.startActivity(intent);

	}
}
