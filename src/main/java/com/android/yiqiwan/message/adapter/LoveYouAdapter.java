/*
 * Turns a JSONArray into SystemMessage objects and binds each one to a row showing its content,
 * send date, user name and round head image. JsonFormToList only builds and returns a new list;
 * the rows are drawn from the list and context held by the BaseAdapter superclass. Row views are
 * recycled, with their child views cached in an ItemCache stored as the view's tag.
 */
package com.android.yiqiwan.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.SystemMessage;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoveYouAdapter extends BaseAdapter<SystemMessage> {

	public LoveYouAdapter(Context context, List<SystemMessage> listDatas) {
		super(context, listDatas);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a freshly inflated row gets an ItemCache tag, so any recycled view passed in must
		// come from this adapter.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_love_you, null);
			ItemCache itemCache = new ItemCache();
			itemCache.tv_content = (TextView) view.findViewById(R.id.content);
			itemCache.tv_time = (TextView) view.findViewById(R.id.time);
			itemCache.iv_head = (SelectableRoundedImageView) view
					.findViewById(R.id.head_img);
			itemCache.tv_name = (TextView) view.findViewById(R.id.name);
			view.setTag(itemCache);
		}
		ItemCache itemCache = (ItemCache) view.getTag();
		final SystemMessage systemMessage = list.get(position);
		// Every field is written on each call, the date even when empty, so a recycled row never
		// keeps text from its previous message.
		itemCache.tv_content.setText(systemMessage.getContent());
		// Year is stored offset from 1900 and month from 0. A year of 100 and month of 0 print as
		// 2000 and 1, with no zero padding. A message without a send time shows no date.
		String time = "";
		if (systemMessage.getSend_time() != null) {
			int month = systemMessage.getSend_time().getMonth() + 1;
			time = (systemMessage.getSend_time().getYear() + 1900) + "-"
					+ month + "-" + systemMessage.getSend_time().getDate();
		}
		itemCache.tv_time.setText(time);
		itemCache.tv_name.setText(systemMessage.getUser_name());
		YQWApplication.displayUriImage(systemMessage.getHead_image(),
				itemCache.iv_head, R.drawable.head_img_nomal);
		itemCache.iv_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		itemCache.iv_head.setOval(true);
		return view;
	}

	private class ItemCache {
		private TextView tv_content;
		private TextView tv_time;
		private SelectableRoundedImageView iv_head;
		private TextView tv_name;
	}

	public List<SystemMessage> JsonFormToList(JSONArray jsonArray) {
		List<SystemMessage> list = new ArrayList<SystemMessage>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Entries that are not JSON objects yield null here and are skipped, so the result can
			// be shorter than the array.
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				SystemMessage systemMessage = new SystemMessage();
				// Missing string fields become empty strings rather than null.
				systemMessage.setContent(jsonObject.optString("content", ""));
				systemMessage
						.setUser_name(jsonObject.optString("user_name", ""));
				systemMessage
						.setUser_guid(jsonObject.optString("user_guid", ""));
				systemMessage
						.setHead_image(jsonObject.optString("head_image", ""));
				boolean send_time_has = jsonObject.has("send_time");
				if (send_time_has) {
					JSONObject send_time = jsonObject
							.optJSONObject("send_time");
					// A send_time that is absent or not an object leaves the message without a
					// send time, which getView shows as an empty date.
					if (send_time != null) {
						ProductTime productTime = new ProductTime();
						// Missing date parts default to -1, so a missing month shows as 0 and a
						// missing year as 1899 in the row text.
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
