/*
 * Parses system messages from a JSONArray into SystemMessage objects that hold only content and
 * send time, and binds each one to a row with the text and its date. As in LoveYouAdapter, rows
 * are recycled through an ItemCache kept in the view tag. JsonFormToList returns a new list and
 * leaves the list held by the BaseAdapter superclass untouched.
 */
package com.android.yiqiwan.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.SystemMessage;
import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter<SystemMessage> {

	public MessageAdapter(Context context, List<SystemMessage> listDatas) {
		super(context, listDatas);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_system_message, null);
			ItemCache itemCache = new ItemCache();
			itemCache.tv_content = (TextView) view.findViewById(R.id.message_content);
			itemCache.tv_send_time = (TextView) view.findViewById(R.id.send_time);
			view.setTag(itemCache);
		}
		// Assumes any reused view was inflated here and so carries an ItemCache tag.
		ItemCache itemCache = (ItemCache) view.getTag();
		final SystemMessage systemMessage = list.get(position);
		itemCache.tv_content.setText(systemMessage.getContent());
		// Same date text as LoveYouAdapter: year plus 1900, month plus 1, no zero padding; none
		// without a send time.
		String time = "";
		if (systemMessage.getSend_time() != null) {
			int month = systemMessage.getSend_time().getMonth() + 1;
			time = (systemMessage.getSend_time().getYear() + 1900) + "-" + month + "-" + systemMessage.getSend_time().getDate();
		}
		// Set even when empty, so a reused row drops the previous message's date.
		itemCache.tv_send_time.setText(time);
		return view;
	}
	
	private class ItemCache {
		public TextView tv_content;
		public TextView tv_send_time;
	}

	public List<SystemMessage> JsonFormToList(JSONArray jsonArray) {
		List<SystemMessage> list = new ArrayList<SystemMessage>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Non-object entries are skipped, and a missing content becomes an empty string.
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				SystemMessage systemMessage = new SystemMessage();
				systemMessage.setContent(jsonObject.optString("content", ""));
				boolean send_time_has = jsonObject.has("send_time");
				if (send_time_has) {
					JSONObject send_time = jsonObject.optJSONObject("send_time");
					// Without a send_time object, the message keeps no send time and its row shows
					// no date. Missing parts inside it default to -1, so a missing month prints as
					// 0.
					if (send_time != null) {
						ProductTime productTime = new ProductTime();
						productTime.setDate(send_time.optInt("date", -1));
						productTime.setDay(send_time.optInt("day", -1));
						productTime.setMonth(send_time.optInt("month", -1));
						productTime.setYear(send_time.optInt("year", -1));
						systemMessage.setSend_time(productTime);
					}
				}
				list.add(systemMessage);
			}
		}
		return list;
	}
}
