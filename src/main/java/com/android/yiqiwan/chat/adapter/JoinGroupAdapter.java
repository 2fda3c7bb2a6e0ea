/*
 * Each row shows a group's image, title and group number, with a join button. Pressing the button
 * calls joinGroup, which sends the logged-in user's own guid and the group number to
 * "joinActivity" through BaseTask with the cached token. On code 0 it opens ChatAndSealActivity
 * for that group as a group chat; any other code shows codeDesc in a toast, and a null result does
 * nothing. No per-row state is kept, so a row looks the same after joining.
 */
package com.android.yiqiwan.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.chat.activity.ChatActivity;
import com.android.yiqiwan.chat.activity.outmoded.ChatAndSealActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.util.SmartLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups found by the join screen, each with a button that joins it and then opens its chat.
 */
public class JoinGroupAdapter extends BaseAdapter<Chat> {
	/**
	 * The screen the chat is started from; startActivity is called on it, not on context.
	 */
	private final Activity activity;

	public JoinGroupAdapter(Context context, List<Chat> list, Activity activity) {
		super(context, list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_join_group, null);
		}
		// Final so that the listener below captures this row's group; the listener is set again on
		// each bind, so recycled rows join the group they now show.
		final Chat chat = list.get(position);
		YQWApplication.displayUriImage(chat.getHead_image(), (ImageView) convertView.findViewById(R.id.head_img),
				R.drawable.play_nomal);
		((TextView) convertView.findViewById(R.id.title)).setText(chat.getTitle());
		((TextView) convertView.findViewById(R.id.group_number)).setText("群号：" + chat.getEasemob_group());
		convertView.findViewById(R.id.join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinGroup(chat);
			}
		});
		return convertView;
	}

	private void joinGroup(final Chat chat) {
		try {
			JSONObject jsonObject = new JSONObject();
			// The user joins in their own name: the guid comes from the same cached login as the
			// token.
			jsonObject.put("user_guid", LocalCache.getInstance(context).getUserLoginInfo().getUserGuid());
			jsonObject.put("easemob_group", chat.getEasemob_group());
			String token = LocalCache.getInstance(context).getUserLoginInfo().getToken();
			new BaseTask(context, token, "joinActivity", jsonObject) {
				@Override
				protected void onPostExecute(String result) {
					if (result == null) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing "code" reads as -1 and is treated as a failure.
						if (jsonObject.optInt("code", -1) == 0) {
							Intent intent = new Intent(activity, ChatAndSealActivity.class);
							// These are the extras ChatActivity reads: chatType 2 is
							// CHATTYPE_GROUP, and groupId is the conversation it loads. The type
							// is 0, not 1, because ChatActivity shows its own title bar only when
							// type is 1.
							intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
							intent.putExtra("chat", chat);
							intent.putExtra("type", 0);
							intent.putExtra("groupId", chat.getEasemob_group());
							activity.startActivity(intent);
						} else {
							Toast.makeText(context, jsonObject.optString("codeDesc", ""), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply that is not JSON is only logged; the user sees nothing.
						SmartLog.w("JoinGroupAdapter", "加群失败", e);
					}
				}
			}.run();
		} catch (JSONException e) {
			// Building the request failed; it is logged and nothing is sent.
			SmartLog.w("JoinGroupAdapter", "加群失败", e);
		}
	}
}
