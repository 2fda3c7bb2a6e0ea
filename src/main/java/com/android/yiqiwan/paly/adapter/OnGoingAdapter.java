/*
 * Lists chats as rows showing the owner's head image, the latest picture, its time and an optional
 * destination. The same class parses a JSON array into Chat objects. getView reuses rows through
 * an ItemCache stored as the view tag. It sizes each row's main picture to the given width with
 * getResizeHeight, which keeps the picture's height-to-width ratio. JsonFormToList does not touch
 * the adapter's list; it returns a new list.
 */
package com.android.yiqiwan.paly.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.general.data.entity.Chat;
import com.android.general.data.entity.Owner;
import com.android.general.data.entity.ProductTime;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 边玩边聊适配器
 */
public class OnGoingAdapter extends BaseAdapter<Chat> {

	/**
	 * Target width in pixels for each row's main picture, passed to getResizeHeight as the width
	 * to scale to.
	 */
	private int widthPixels;

	public OnGoingAdapter(Context context, List<Chat> list, int widthPixels) {
		super(context, list);
		this.widthPixels = widthPixels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only for a new row; a recycled row reuses the ItemCache
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_ongoinng_play, null);
			ItemCache itemCache = new ItemCache();
			itemCache.iv_icon = (SelectableRoundedImageView) convertView.findViewById(R.id.head_img);
			itemCache.iv_bg = (ImageView) convertView.findViewById(R.id.image);
			itemCache.iv_destination = (ImageView) convertView.findViewById(R.id.iv_destination);
			itemCache.tv_name = (TextView) convertView.findViewById(R.id.name);
			itemCache.tv_title = (TextView) convertView.findViewById(R.id.title);
			itemCache.tv_time = (TextView) convertView.findViewById(R.id.time);
			itemCache.tv_destination = (TextView) convertView.findViewById(R.id.destination);
			convertView.setTag(itemCache);
		}
		ItemCache itemCache = (ItemCache) convertView.getTag();
		Chat chat = list.get(position);
		// Rows call getOwner without a check; JsonFormToList adds only chats that have an owner.
		YQWApplication.displayUriImage(chat.getOwner().getHeadImage(),
				itemCache.iv_icon, R.drawable.head_img_nomal);
		itemCache.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		itemCache.iv_icon.setOval(true);
		YQWApplication.displayUriImage(chat.getHead_image(), itemCache.iv_bg,
				R.drawable.play_nomal);
		// The existing layout params are changed and set back, so the view lays out again with the
		// new height.
		ViewGroup.LayoutParams params = itemCache.iv_bg.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = getResizeHeight(chat.getLatest_image_height(),
				chat.getLatest_image_width(), widthPixels);
		itemCache.iv_bg.setLayoutParams(params);
		itemCache.tv_name.setText(chat.getOwner().getNickName());
		itemCache.tv_title.setText(chat.getTitle());
		itemCache.tv_time.setText(chat.getLatest_image_time());
		// Both branches set visibility because a recycled row may carry the previous chat's state.
		if (TextUtils.isEmpty(chat.getDestination())) {
			itemCache.iv_destination.setVisibility(View.GONE);
			itemCache.tv_destination.setVisibility(View.GONE);
		} else {
			itemCache.iv_destination.setVisibility(View.VISIBLE);
			itemCache.tv_destination.setVisibility(View.VISIBLE);
			itemCache.tv_destination.setText(chat.getDestination());
		}
		return convertView;
	}

	/**
	 * json转list
	 */
	public List<Chat> JsonFormToList(JSONArray array) {
		List<Chat> chatList = new ArrayList<Chat>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject chatObject = array.optJSONObject(i);
			if (null != chatObject) {
				Chat chat = new Chat();
				chat.setGuid(chatObject.optString("guid", ""));
				chat.setTitle(chatObject.optString("title", ""));
				// Missing numeric fields default to -1 and missing strings to empty.
				chat.setIs_joinable(chatObject.optInt("joinable", -1));
				chat.setJoined(chatObject.optInt("joined", -1));
				chat.setEasemob_group(chatObject.optString("easemob_group", ""));
				chat.setDestination(chatObject.optString("destination", ""));
				chat.setLatest_image_time(chatObject.optString(
						"latest_image_time", ""));
				chat.setLatest_image_width(chatObject.optInt(
						"latest_image_width", -1));
				chat.setLatest_image_height(chatObject.optInt(
						"latest_image_height", -1));
				chat.setIn_group(chatObject.optBoolean("in_group", false));
				JSONObject ownerObject = chatObject.optJSONObject("owner");
				// A chat without an owner object is left out of the result.
				if (null != ownerObject) {
					Owner owner = new Owner();
					owner.setNickName(ownerObject.optString("user_name", ""));
					owner.setHeadImage(ownerObject.optString("head_image", ""));
					owner.setGrade(ownerObject.optString("grade", ""));
					owner.setUserGuid(ownerObject.optString("user_guid", ""));
					chat.setOwner(owner);
					chat.setHead_image(chatObject.optString("latest_image", ""));
					chat.setType(chatObject.optInt("type", -1));
					if (chatObject.has("start_date")) {
						JSONObject startObject = chatObject
								.optJSONObject("start_date");
						// If start_date is present but is not an object, the whole chat is skipped
						// even though its owner was read.
						if (null == startObject) {
							continue;
						}
						ProductTime start_date = new ProductTime();
						start_date.setDate(startObject.optInt("date", -1));
						start_date.setDay(startObject.optInt("day", -1));
						start_date.setMonth(startObject.optInt("month", -1));
						start_date.setYear(startObject.optInt("year", -1));
						chat.setStart_date(start_date);
					}
					// stop_date, unlike start_date, is simply left unset when it is not an object.
					if (chatObject.has("stop_date")) {
						JSONObject stopObject = chatObject
								.optJSONObject("stop_date");
						if (null != stopObject) {
							ProductTime stop_date = new ProductTime();
							stop_date.setDate(stopObject.optInt("date", -1));
							stop_date.setDay(stopObject.optInt("day", -1));
							stop_date.setMonth(stopObject.optInt("month", -1));
							stop_date.setYear(stopObject.optInt("year", -1));
							chat.setStop_date(stop_date);
						}
					}
					chatList.add(chat);
				}
			}
		}
		return chatList;
	}

	/**
	 * 按原图宽高比计算图片缩放到指定宽度后的高度（向上取整）
	 * 
	 * @param originalHeight
	 *            :该图片的原始高px
	 * @param originalWidth
	 *            :该图片的原始宽px，为0时按1计算
	 * @param resizeWidth
	 *            :缩放后的宽px
	 */
	public int getResizeHeight(int originalHeight, int originalWidth, int resizeWidth) {
		// With width 0 the result becomes resizeWidth times originalHeight.
		if (originalWidth == 0) {
			originalWidth = 1;
		}
		// Example: height 101, width 300, resize 1080 gives 109080 plus 299, which is 109379;
		// divided by 300 that is 364, where plain division gives 363.
		return (resizeWidth * originalHeight + originalWidth - 1) / originalWidth;
	}

	/**
	 * Holds one row's views so getView looks them up only once per inflated row.
	 */
	public class ItemCache {
		public SelectableRoundedImageView iv_icon;
		public ImageView iv_bg,iv_destination;
		public TextView tv_name, tv_title, tv_time, tv_destination;
	}

}
