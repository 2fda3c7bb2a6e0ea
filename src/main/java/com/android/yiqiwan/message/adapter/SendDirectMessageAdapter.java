/*
 * Renders the rows of a direct-message thread and turns a server JSON array into DirectMessage
 * entities. Rows are inflated from adapter_send_directmessage and reuse an ItemCache kept in the
 * view tag, so view lookups happen once per inflated row. Each row shows content, send time,
 * sender name and a circular avatar, with no unread badge in this layout.
 */
package com.android.yiqiwan.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.general.data.entity.DirectMessage;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 私信适配器
 * 
 */
public class SendDirectMessageAdapter extends BaseAdapter<DirectMessage> {

	public SendDirectMessageAdapter(Context context, List<DirectMessage> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemCache cache = null;
		// Inflate and build the holder only when no recycled row is offered; the tag lets later
		// binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_send_directmessage, null);
			cache = new ItemCache();
			cache.tv_content = (TextView) convertView
					.findViewById(R.id.content);
			cache.tv_time = (TextView) convertView.findViewById(R.id.time);
			cache.iv_head = (SelectableRoundedImageView) convertView
					.findViewById(R.id.head_img);
			cache.tv_name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(cache);
		} else {
			// Rows inflated by this method always carry an ItemCache tag.
			cache = (ItemCache) convertView.getTag();
		}
		DirectMessage itemData = list.get(position);
		cache.tv_content.setText(itemData.getContent());
		cache.tv_time.setText(itemData.getSend_time_string());
		cache.tv_name.setText(itemData.getFrom_user_name());
		// Passes head_img_nomal as the default drawable for the avatar load.
		YQWApplication.displayUriImage(itemData.getFrom_user_avatar(),
				cache.iv_head, R.drawable.head_img_nomal);
		// Scale type and oval shape are applied on every bind, so new and recycled rows both show
		// a round, cropped avatar.
		cache.iv_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cache.iv_head.setOval(true);

		return convertView;
	}

	private class ItemCache {
		private TextView tv_content;
		private TextView tv_time;
		private TextView tv_name;
		private SelectableRoundedImageView iv_head;
	}

	/**
	 * Parsing keeps only elements that are JSON objects; a missing string field becomes "" and a
	 * missing unread count becomes -1. For example, [null, {"from_user_name":"a"}] gives a single
	 * message named "a" with empty content.
	 */
	public List<DirectMessage> JsonFormToList(JSONArray json) {
		List<DirectMessage> messages = new ArrayList<DirectMessage>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject obj = json.optJSONObject(i);
			if (obj != null) {
				DirectMessage message = new DirectMessage();
				message.setContent(obj.optString("content", ""));
				message.setFrom_user_avatar(obj
						.optString("from_user_avatar", ""));
				message.setUnread_message_number(obj.optInt(
						"unread_message_number", -1));
				message.setFrom_user_name(obj.optString("from_user_name", ""));
				message.setSend_time_string(obj.optString("send_time_string",
						""));
				message.setFrom_user_guid(obj.optString("from_user_guid", ""));
				messages.add(message);
			}
		}
		return messages;

	}
}
