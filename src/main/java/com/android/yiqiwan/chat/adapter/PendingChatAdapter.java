package com.android.yiqiwan.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.general.data.entity.Chat;
import com.android.general.data.entity.ProductTime;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.util.NumberFormatTest;
import com.zaldavex.library.widget.SelectableRoundedImageView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List adapter for pending chats; rows show the activity's own start date, title, group number and
 * unread count.
 */
public class PendingChatAdapter extends BaseAdapter<Chat> {

	public PendingChatAdapter(Context context, List<Chat> list) {
		super(context, list);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_chat1, null);
			ItemCache itemCache = new ItemCache();
			itemCache.iv_icon = (SelectableRoundedImageView) convertView
					.findViewById(R.id.head_img);
			itemCache.tv_day = (TextView) convertView
					.findViewById(R.id.day);
			itemCache.tv_month = (TextView) convertView
					.findViewById(R.id.month);
			itemCache.tv_date = (TextView) convertView
					.findViewById(R.id.date);
			itemCache.tv_title = (TextView) convertView
					.findViewById(R.id.title);
			itemCache.tv_group_number = (TextView) convertView
					.findViewById(R.id.group_number);
			itemCache.tv_unread_messages_num = (TextView) convertView
					.findViewById(R.id.unread_messages_num);
			convertView.setTag(itemCache);
		}
		ItemCache itemCache = (ItemCache) convertView.getTag();
		Chat chat = list.get(position);
		// Entries without "start_date" parse with none; their row leaves the date fields empty.
		ProductTime date = chat.getStart_date();
		itemCache.tv_date.setText(date == null ? "" : date.getDate() + "");
		// Day 0 is shown as Sunday; other values go through the number formatter. The -1 default
		// for a missing field reaches this formatter unchanged.
		if (date == null) {
			itemCache.tv_day.setText("");
		} else if (date.getDay() == 0) {
			itemCache.tv_day.setText("星期日");
		} else {
			itemCache.tv_day.setText("星期"
					+ NumberFormatTest.formatInteger(date.getDay()));
		}
		// Month is treated as zero-based like java.util.Date, so 1 is added.
		itemCache.tv_month.setText(date == null ? "" : (date.getMonth() + 1) + "月");
		itemCache.tv_title.setText(chat.getTitle());
		itemCache.tv_group_number.setText("群号："+chat.getEasemob_group());
		YQWApplication.displayUriImage(chat.getHead_image(), itemCache.iv_icon,
				R.drawable.head_img_nomal);
		itemCache.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		itemCache.iv_icon.setOval(true);
		if (chat.getUnread_MsgsCount() > 0) {
			itemCache.tv_unread_messages_num.setVisibility(View.VISIBLE);
			itemCache.tv_unread_messages_num.setText(chat
					.getUnread_MsgsCount() + "");
		} else {
			itemCache.tv_unread_messages_num.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Reads the array under the given key and tags every chat with type 1.
	 */
	public List<Chat> JSONObjectToList(JSONObject jsonObject, String key) {
		List<Chat> chatList = new ArrayList<Chat>();
		JSONArray jsonArray = jsonObject.optJSONArray(key);
		JSONArrayToList(jsonArray, 1, chatList);
		return chatList;
	}

	/**
	 * Same parsing as the ongoing list plus the joinable and joined flags (default -1); dates here
	 * carry no "time".
	 */
	public void JSONArrayToList(JSONArray jsonArray, int type,
			List<Chat> chatList) {
		if (jsonArray == null || jsonArray.length() == 0) {
		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					Chat chat = new Chat();
					chat.setGuid(jsonObject.optString("guid", ""));
					chat.setTitle(jsonObject.optString("title", ""));
					String easemob_group = jsonObject.optString("easemob_group",
							"");
					chat.setEasemob_group(easemob_group);
					chat.setHead_image(jsonObject.optString("head_image", ""));
					chat.setType(type);
					chat.setStage(jsonObject.optInt("stage", -1));
					chat.setStage_name(jsonObject.optString("stage_name", ""));
					chat.setIs_joinable(jsonObject.optInt("joinable", -1));
					chat.setJoined(jsonObject.optInt("joined", -1));
					boolean start_date = jsonObject.has("start_date");
					if (start_date) {
						JSONObject jObject = jsonObject
								.optJSONObject("start_date");
						// A date key holding a non-object drops the whole entry.
						if (jObject == null)
							continue;
						ProductTime date = new ProductTime();
						date.setDate(jObject.optInt("date", -1));
						date.setDay(jObject.optInt("day", -1));
						date.setMonth(jObject.optInt("month", -1));
						date.setYear(jObject.optInt("year", -1));
						chat.setStart_date(date);
					}
					boolean stop_date = jsonObject.has("stop_date");
					if (stop_date) {
						JSONObject jObject = jsonObject
								.optJSONObject("stop_date");
						if (jObject == null)
							continue;
						ProductTime date = new ProductTime();
						date.setDate(jObject.optInt("date", -1));
						date.setDay(jObject.optInt("day", -1));
						date.setMonth(jObject.optInt("month", -1));
						date.setYear(jObject.optInt("year", -1));
						chat.setStop_date(date);
					}
					boolean end_date = jsonObject.has("end_date");
					if (end_date) {
						JSONObject jObject = jsonObject
								.optJSONObject("end_date");
						if (jObject == null)
							continue;
						ProductTime date = new ProductTime();
						date.setDate(jObject.optInt("date", -1));
						date.setDay(jObject.optInt("day", -1));
						date.setMonth(jObject.optInt("month", -1));
						date.setYear(jObject.optInt("year", -1));
						chat.setEnd_date(date);
					}
					// Only the unread count is taken from the local conversation; no last message
					// is read.
					if (!TextUtils.isEmpty(easemob_group)) {
						EMConversation conversation = EMChatManager
								.getInstance().getConversation(easemob_group);
						chat.setUnread_MsgsCount(conversation
								.getUnreadMsgCount());
					}
					chatList.add(chat);
				}
			}
		}
	}

	public class ItemCache {
		public SelectableRoundedImageView iv_icon, iv_cover_mask;
		public TextView tv_day, tv_month, tv_date, tv_title, tv_group_number,
				tv_unread_messages_num;
	}
}
