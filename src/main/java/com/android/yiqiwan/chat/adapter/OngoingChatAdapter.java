package com.android.yiqiwan.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List adapter for ongoing activity chats; each row shows the day count since the start date,
 * today's date, the group number and the latest message from the local conversation.
 */
public class OngoingChatAdapter extends BaseAdapter<Chat> {

	public OngoingChatAdapter(Context context, List<Chat> list) {
		super(context, list);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_chat0, null);
			ItemCache itemCache = new ItemCache();
			itemCache.iv_icon = (SelectableRoundedImageView) convertView
					.findViewById(R.id.head_img);
			itemCache.tv_days = (TextView) convertView
					.findViewById(R.id.days);
			itemCache.tv_day = (TextView) convertView
					.findViewById(R.id.day);
			itemCache.tv_month = (TextView) convertView
					.findViewById(R.id.month);
			itemCache.tv_date = (TextView) convertView
					.findViewById(R.id.date);
			itemCache.tv_title = (TextView) convertView
					.findViewById(R.id.title);
			itemCache.tv_content = (TextView) convertView
					.findViewById(R.id.content);
			itemCache.tv_group_number = (TextView) convertView
					.findViewById(R.id.group_number);
			itemCache.tv_unread_messages_num = (TextView) convertView
					.findViewById(R.id.unread_messages_num);
			itemCache.ll_bg = (LinearLayout) convertView
					.findViewById(R.id.ll);
			convertView.setTag(itemCache);
		}
		final Chat chat = list.get(position);
		ItemCache itemCache = (ItemCache) convertView.getTag();

		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// Whole days elapsed since the start, counted from 1; e.g. a start 36 hours ago gives 1 +
		// 1 = DAY 2. Integer division truncates, and the millisecond product 86,400,000 fits in an
		// int.
		int days = (int) ((now - chat.getStart_date().getTime()) / (1000 * 3600 * 24)) + 1;
		itemCache.tv_days.setText("DAY " + days);
		// The date shown is today's, taken from the device clock, not the activity's start date.
		itemCache.tv_date.setText(date.getDate() + "");
		// Date.getDay() returns 0 for Sunday, so it gets its own label; 1 to 6 go through the
		// number formatter.
		if (date.getDay() == 0) {
			itemCache.tv_day.setText("星期日");
		} else {
			itemCache.tv_day.setText("星期"
					+ NumberFormatTest.formatInteger(date.getDay()));
		}
		// Date.getMonth() is zero-based, so 1 is added; January shows as 1.
		itemCache.tv_month.setText((date.getMonth() + 1) + "月");
		itemCache.tv_title.setText(chat.getTitle());
		itemCache.tv_group_number.setText("群号：" + chat.getEasemob_group());
		YQWApplication.displayUriImage(chat.getHead_image(), itemCache.iv_icon,
				R.drawable.head_img_nomal);
		itemCache.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		itemCache.iv_icon.setOval(true);

		// When there is no last message, the content is emptied and the badge hidden, so a
		// recycled row does not keep another chat's text and badge.
		if (chat.getNew_message() != null) {
			itemCache.tv_content.setText(chat.getNew_message());
			if (chat.getUnread_MsgsCount() > 0) {
				itemCache.tv_unread_messages_num.setVisibility(View.VISIBLE);
				itemCache.tv_unread_messages_num.setText(chat
						.getUnread_MsgsCount() + "");
			} else {
				itemCache.tv_unread_messages_num.setVisibility(View.GONE);
			}
		} else {
			itemCache.tv_content.setText("");
			itemCache.tv_unread_messages_num.setVisibility(View.GONE);
		}
		// Alternating backgrounds follow the list position, not the chat.
		if (position % 2 == 0) {
			itemCache
					.ll_bg
					.setBackgroundResource(R.drawable.chat_activitying_background1);
		} else {
			itemCache
					.ll_bg
					.setBackgroundResource(R.drawable.chat_activitying_background2);
		}

		return convertView;
	}
	
	/**
	 * Reads the "ongoing_activities" array and tags every chat with type 0; returns an empty list
	 * when the key is missing.
	 */
	public List<Chat> JSONObjectToList(JSONObject jsonObject){
		List<Chat> chatList = new ArrayList<Chat>();
		JSONArray jsonArray = jsonObject
				.optJSONArray("ongoing_activities");
		JSONArrayToList(jsonArray, 0, chatList);
		return chatList;
	}
	/**
	 * Appends parsed chats to chatList; a null or empty array leaves it unchanged.
	 */
	public void JSONArrayToList(JSONArray jsonArray,int type,List<Chat> chatList){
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
					// A date key that is present but not an object makes the whole entry be
					// skipped, not just the date. Only start_date keeps "time", which getView
					// needs for the day count.
					boolean start_date = jsonObject.has("start_date");
					if (start_date) {
						JSONObject jObject = jsonObject
								.optJSONObject("start_date");
						if (jObject == null)
							continue;
						ProductTime date = new ProductTime();
						date.setTime(jObject.optLong("time", -1));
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
					// An empty group id skips the chat-service lookup, so such chats have no
					// message or unread count.
					if (!TextUtils.isEmpty(easemob_group)) {
						EMConversation conversation = EMChatManager
								.getInstance().getConversation(easemob_group);
						// Printed to standard output only.
						System.out.println(conversation.getLastMessage());
						if (conversation.getLastMessage() != null) {
							chat.setNew_message(getMessageDigest(conversation
									.getLastMessage()));
							chat.setUnread_MsgsCount(conversation
									.getUnreadMsgCount());
						}
					}
					chatList.add(chat);
				}
			}
		}
	}

	public class ItemCache {
		public SelectableRoundedImageView iv_icon;
		public ImageView iv_bg;
		public TextView tv_days, tv_day, tv_month, tv_date, tv_title,
				tv_content, tv_group_number, tv_unread_messages_num;
		public LinearLayout ll_bg;
	}

	/**
	 * Builds a one-line preview of a message from its type; unknown types yield an empty string.
	 */
	private String getMessageDigest(EMMessage message) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			// Received locations format the sender into the string resource; sent ones use the
			// prefix alone.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getString(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = getString(context, R.string.picture) + imageBody.getFileName();
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getString(context, R.string.video);
			break;
		case TXT: // 文本消息
			// Text messages flagged "is_voice_call" get the voice-call label in front of their
			// text.
			if (!message.getBooleanAttribute("is_voice_call",
					false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call)
						+ txtBody.getMessage();
			}
			break;
		case FILE: // 普通文件消息
			digest = getString(context, R.string.file);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
