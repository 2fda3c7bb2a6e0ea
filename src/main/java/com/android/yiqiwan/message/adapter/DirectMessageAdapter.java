/*
 * Renders each direct-message conversation as a list row and turns a server JSON array into
 * DirectMessage entities for that list. getView reuses recycled rows through an ItemCache stored
 * in the view tag, so findViewById runs only when a row is first inflated. Each row shows content,
 * send time, sender name and a circular avatar, plus an unread badge that appears only for
 * positive counts. DirectMessageView calls JsonFormToList to refill the shared list before it asks
 * the adapter to redraw.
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
public class DirectMessageAdapter extends BaseAdapter<DirectMessage> {

	public DirectMessageAdapter(Context context, List<DirectMessage> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemCache cache = null;
		// A null convertView means there is no row to recycle, so the layout is inflated and the
		// holder is built once and attached with setTag for later calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_directmessage, null);
			cache = new ItemCache();
			cache.tv_content = (TextView) convertView
					.findViewById(R.id.content);
			cache.tv_time = (TextView) convertView.findViewById(R.id.time);
			cache.iv_head = (SelectableRoundedImageView) convertView
					.findViewById(R.id.head_img);
			cache.tv_unread_messages_num = (TextView) convertView
					.findViewById(R.id.unread_messages_num);
			cache.tv_name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(cache);
		} else {
			// Every row inflated above gets an ItemCache tag, so a recycled row can be cast back
			// without repeating the lookups.
			cache = (ItemCache) convertView.getTag();
		}
		DirectMessage itemData = list.get(position);
		cache.tv_content.setText(itemData.getContent());
		cache.tv_time.setText(itemData.getSend_time_string());
		cache.tv_name.setText(itemData.getFrom_user_name());
		// Passes head_img_nomal as the default drawable for the avatar load.
		YQWApplication.displayUriImage(itemData.getFrom_user_avatar(),
				cache.iv_head, R.drawable.head_img_nomal);
		cache.iv_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cache.iv_head.setOval(true);
		// Both branches set visibility because a recycled row may still show the badge of another
		// item; a count of zero, or the -1 parse default, hides it.
		if (itemData.getUnread_message_number() > 0) {
			cache.tv_unread_messages_num.setVisibility(View.VISIBLE);
			// Appending "" turns the int into text; passing the int alone would be read as a
			// string resource id.
			cache.tv_unread_messages_num.setText(itemData
					.getUnread_message_number() + "");
		} else {
			cache.tv_unread_messages_num.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ItemCache {
		private TextView tv_content;
		private TextView tv_time;
		private TextView tv_name;
		private TextView tv_unread_messages_num;
		private SelectableRoundedImageView iv_head;
	}

	/**
	 * Array elements that are not JSON objects are skipped, so the result can be shorter than the
	 * array, and an empty array gives an empty list. Missing string fields become "" and a missing
	 * unread count becomes -1. For example, [{"content":"hi"}, 5] yields one message with content
	 * "hi" and unread count -1.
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
