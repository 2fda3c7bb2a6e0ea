/*
 * One row per user found: avatar, nickname, "LV" plus grade, and an invite button whose text and
 * enabled state come from the invited set. Pressing the button calls invite, which sends the
 * user's guid and the chat's group number to "joinActivity" through BaseTask, using the logged-in
 * user's token. On code 0 the guid joins invited, the list redraws so that row shows the invited
 * text with the button disabled, a toast appears, and the activity's result becomes RESULT_OK. Any
 * other code shows codeDesc; a null result shows nothing.
 */
package com.android.yiqiwan.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.util.SmartLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users found by the invitation screen, each with a button that invites them into the chat's
 * group; after an invitation the screen finishes with RESULT_OK, so the group's members reload.
 */
public class InvitationFriendAdapter extends BaseAdapter<User> {
	/**
	 * Used only to record RESULT_OK after a successful invitation; finishing the screen is left to
	 * the screen itself.
	 */
	private final Activity activity;
	/**
	 * Supplies the group number that every invitation from this list goes to.
	 */
	private final Chat chat;
	/** Users invited from this screen. */
	private final Set<String> invited = new HashSet<String>();

	public InvitationFriendAdapter(Context context, List<User> list, Activity activity, Chat chat) {
		super(context, list);
		this.activity = activity;
		this.chat = chat;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_invitaion_friend, null);
		}
		final User user = list.get(position);
		YQWApplication.displayUriImage(user.getHeadImage(), (ImageView) convertView.findViewById(R.id.head_img),
				R.drawable.head_img_nomal);
		((TextView) convertView.findViewById(R.id.name)).setText(user.getNickName());
		((TextView) convertView.findViewById(R.id.grade)).setText("LV" + user.getGrade());
		TextView tv_invite = (TextView) convertView.findViewById(R.id.invitaion);
		// Checked on every bind, so the invited state follows the user rather than the recycled
		// row: after inviting the user at position 3, scrolling away and back shows that row
		// disabled.
		boolean done = invited.contains(user.getUserGuid());
		tv_invite.setText(done ? R.string.chat_invited : R.string.invitation);
		tv_invite.setEnabled(!done);
		// A fresh listener on each bind makes a recycled row invite the user now at this position,
		// not the one it showed before.
		tv_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite(user);
			}
		});
		return convertView;
	}

	private void invite(final User user) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_guid", user.getUserGuid());
			jsonObject.put("easemob_group", chat.getEasemob_group());
			String token = LocalCache.getInstance(context).getUserLoginInfo().getToken();
			new BaseTask(context, token, "joinActivity", jsonObject) {
				@Override
				protected void onPostExecute(String result) {
					// Nothing changes, so the button stays enabled and the user can try again.
					if (result == null) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A reply without "code" counts as -1, a failure, and toasts codeDesc, or
						// an empty text if that is missing too.
						if (jsonObject.optInt("code", -1) == 0) {
							invited.add(user.getUserGuid());
							notifyDataSetChanged();
							Toast.makeText(context, "邀请成功", Toast.LENGTH_SHORT).show();
							activity.setResult(Activity.RESULT_OK);
						} else {
							Toast.makeText(context, jsonObject.optString("codeDesc", ""), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w("InvitationFriendAdapter", "邀请失败", e);
					}
				}
			}.run();
		} catch (JSONException e) {
			SmartLog.w("InvitationFriendAdapter", "邀请失败", e);
		}
	}
}
