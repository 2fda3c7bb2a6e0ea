/*
 * Shows the list of upcoming activities: getView binds each Play to a recycled row of
 * adapter_play, and the favour button on a row posts a userFavorProduct request whose success
 * calls getData. getData requests pendingPlay and passes its product_list through JsonFormToList
 * to build Play objects. It then replaces the shared list in place and calls notifyDataSetChanged,
 * so every row is redrawn from the fresh server state. The logged-in user's token from LocalCache
 * goes with both requests, or null when no user is cached.
 */
package com.android.yiqiwan.paly.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Owner;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表(即将出发)Adapter
 */
public class PendingAdapter extends BaseAdapter<Play> {

	/**
	 * Holds a row's child views, so findViewById runs only once per inflated row and later binds
	 * read the views back from the row's tag.
	 */
	public class ItemCache {

		public TextView tv_name;
		public TextView tv_tag;
		public TextView tv_title;
		public TextView tv_price;
		public TextView tv_date;
		public TextView tv_type;
		public TextView tv_some_praise_num;// 赞的个数
		public ImageView iv_grade;
		public ImageView iv_some_praise;//点赞
		public ImageView iv_onlookers;// 围观
		public SelectableRoundedImageView iv_icon;// 头像
		public ImageView iv_bg;// 背景

	}

	public PendingAdapter(Context context, List<Play> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no view to recycle. A recycled row keeps the
		// ItemCache set as its tag here, so every field below must be rewritten for each position,
		// which is why texts, icons and visibilities are set in both branches.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_play, null);
			ItemCache itemCache = new ItemCache();
			itemCache.iv_icon = (SelectableRoundedImageView) convertView
					.findViewById(R.id.head_img);
			itemCache.iv_bg = (ImageView) convertView
					.findViewById(R.id.image);
			itemCache.tv_name = (TextView) convertView
					.findViewById(R.id.name);
			itemCache.tv_tag = (TextView) convertView.findViewById(R.id.tag);
			itemCache.tv_title = (TextView) convertView.findViewById(R.id.title);
			itemCache.tv_price = (TextView) convertView.findViewById(R.id.price);
			itemCache.tv_date = (TextView) convertView.findViewById(R.id.date);
			itemCache.iv_grade = (ImageView) convertView
					.findViewById(R.id.grade);
			itemCache.iv_some_praise = (ImageView) convertView
					.findViewById(R.id.some_praise);
			itemCache.iv_onlookers = (ImageView) convertView
					.findViewById(R.id.onlookers);
			itemCache.tv_some_praise_num = (TextView) convertView
					.findViewById(R.id.some_praise_num);
			convertView.setTag(itemCache);
		}
		ItemCache itemCache = (ItemCache) convertView.getTag();
		final Play play = list.get(position);
		YQWApplication.displayUriImage(
				play.getOwner().getHeadImage(), 
				itemCache.iv_icon,
				R.drawable.head_img_nomal);
		itemCache.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		itemCache.iv_icon.setOval(true);
		YQWApplication.displayUriImage(
				play.getHead_image(),
				itemCache.iv_bg,
				R.drawable.play_nomal);
		itemCache.tv_name.setText(play.getOwner().getNickName());
		itemCache.tv_title.setText(play.getTitle());
		
		// The month is shifted by one and added before the string concatenation starts, so month 4
		// and date 12 give "5.12出发"; a missing start date leaves the text empty.
		String start_date = "";
		if (play.getStart_date() != null) {
			start_date = play.getStart_date().getMonth() + 1 + "."
					+ play.getStart_date().getDate() + "出发";
		}
		// With stop month 4 and date 20 this yields " 报名截止日期5.20", which is appended after the
		// start text only for joinable rows.
		String stop_date = "";
		if (play.getStop_date() != null) {
			stop_date = play.getStop_date().getMonth() + 1 + "."
					+ play.getStop_date().getDate();
			stop_date = " 报名截止日期" + stop_date;
		}
		// A pay_type of -1 (absent in the JSON) or any unlisted value leaves tv_price empty.
		itemCache.tv_price.setText("");
		if (play.getPay_type()!=-1) {
			switch (play.getPay_type()) {
			case 0:
				String start_price = play.getPrice();
				itemCache.tv_price.setText("¥" + start_price + "元");
				play.setPrice(start_price);
				break;
			case 1:
				itemCache.tv_price.setText("免费");
				break;
			case 2:
				itemCache.tv_price.setText("AA");
				break;
			}
		}

		// Only an is_joinable of exactly 0 counts as not joinable: the price is hidden, the
		// onlookers badge is shown and only the start date is written. The parser's default of -1
		// falls into the joinable branch.
		if (play.getIs_joinable() == 0) {
			itemCache.tv_price.setVisibility(View.GONE);
			itemCache.iv_onlookers.setVisibility(View.VISIBLE);
			itemCache.tv_date.setText(start_date);
		}else {
			itemCache.tv_price.setVisibility(View.VISIBLE);
			itemCache.iv_onlookers.setVisibility(View.GONE);
			itemCache.tv_date.setText(start_date + stop_date);
		}

		// The icon follows the favored flag from the server, and it changes only after getData
		// reloads the list.
		if (play.isFavored()) {
			itemCache.iv_some_praise.setImageResource(R.drawable.some_praise);
		} else {
			itemCache.iv_some_praise
					.setImageResource(R.drawable.not_some_praise);
		}
		
			// Owner tags arrive as a JSON array string and only the first four entries are shown,
			// each followed by a space, so ["a","b","c","d","e"] becomes "a b c d ". An empty or
			// unparsable string falls back to "暂无标签".
			String tags = play.getOwner().getTags();

			if (TextUtils.isEmpty(tags)) {
				tags = "暂无标签";
				itemCache.tv_tag.setText(tags);
			} else {
				JSONArray jsonArray = null;
				String tag = "";
				try {
					jsonArray = new JSONArray(tags);

					for (int i = 0; i < jsonArray.length(); i++) {// 标签最多显示4个
						if (i <= 3) {
							tag += jsonArray.getString(i) + " ";
						}
					}
					itemCache.tv_tag.setText(tag);
				} catch (JSONException e) {
					itemCache.tv_tag.setText("暂无标签");
					e.printStackTrace();
				}

			}
			
		
		itemCache.tv_some_praise_num.setText(play.getProductFavorNumber() + "");
		// A new listener is attached on every bind, so it captures the Play for this position
		// rather than the one a recycled row showed before.
		itemCache.iv_some_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping an item that is already favoured does nothing, because no unfavour
				// request is sent.
				if (!play.isFavored()) {
					// 点赞
					User user = LocalCache.getInstance(
							PendingAdapter.this.context).getUserLoginInfo();
					String token = null;
					String user_guid = null;
					// Without a cached login, the token and user_guid stay null and the request is
					// still sent.
					if (user != null) {
						token = user.getToken();
						user_guid = user.getUserGuid();
					}
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("user_guid", user_guid);
						jsonObject.put("product_guid", play.getGuid());

						new BaseTask(PendingAdapter.this.context, token, "userFavorProduct",
								jsonObject) {
							@Override
							protected void onPostExecute(String result) {
								if (!TextUtils.isEmpty(result)) {
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										// A missing code defaults to -1, so a reply without one is
										// treated as a failure and its codeDesc, which may be
										// empty, is shown in a toast.
										int error_code = jsonObject.optInt(
												"code", -1);
										String error_message = jsonObject
												.optString("codeDesc", "");
										if (error_code == 0) {
											// On success the whole pending list is fetched again
											// instead of patching this Play, which refreshes both
											// its favored flag and its favour count.
											getData();

										} else {
											Toast.makeText(PendingAdapter.this.context,
													error_message,
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										SmartLog.w("PendingView", "点赞失败", e);
										e.printStackTrace();
									}
								}
							}

						}.run();
					} catch (JSONException e) {
						SmartLog.w("PendingView", "点赞失败", e);
						e.printStackTrace();
					}

				}
			}

		});
		return convertView;
	}

	/**
	 * Replaces the adapter's data with the server's pending activities. An empty reply changes
	 * nothing, and when product_list is absent the current list is kept.
	 */
	public void getData() {
		User user = LocalCache.getInstance(context).getUserLoginInfo();
		String token = null;
		if (user != null) {
			token = user.getToken();
		}
		new BaseTask(context, token, "pendingPlay", null) {

			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString(
								"codeDesc", "");
						if (error_code == 0) {
							JSONArray jsonArray = jsonObject
									.optJSONArray("product_list");

							if (jsonArray != null
									&& JsonFormToList(jsonArray) != null) {
								// The list is cleared and refilled in place because getView reads
								// its rows from this same list object.
								list.clear();
								list.addAll(JsonFormToList(jsonArray));
								notifyDataSetChanged();
							}
						} else {
							Toast.makeText(context, error_message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w("OnGoingView", "获取将要出发的活动失败", e);
						e.printStackTrace();
					}
				}
			}
		}.run();
	}

	/**
	 * JSONArray转List<Play>
	 */
	public List<Play> JsonFormToList(JSONArray jsonArray) {
		// Builds Play objects from the array, dropping entries that are not objects, that lack an
		// owner object, or that have a start_date key whose value is not an object. Absent numbers
		// default to -1 and absent strings default to empty.
		List<Play> playList = new ArrayList<Play>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.optJSONObject(i);
			if (object != null) {
				Play play = new Play();

				play.setGuid(object.optString("guid", ""));
				play.setPay_number(object.optString("pay_number", ""));
				play.setTitle(object.optString("title", ""));
				play.setPrice(object.optString("price", ""));
				play.setPay_type(object.optInt("pay_type", -1));
				play.setIs_public(object.optBoolean("is_public", false));
				play.setIs_joinable(object.optInt("joinable", -1));
				play.setWatchable(object.optInt("watchable", -1));
				play.setProductFavorNumber(object
						.optInt("productFavorNumber", -1));
				play.setFavored(object.optBoolean("favored", false));
				JSONObject owner_object = object.optJSONObject("owner");

				if (owner_object != null) {
					Owner owner = new Owner();
					owner.setNickName(owner_object
							.optString("user_name", ""));
					owner.setHeadImage(owner_object.optString(
							"head_image", ""));
					owner.setGrade(owner_object.optString("grade", ""));
					owner.setUserGuid(owner_object.optString(
							"user_guid", ""));
					owner.setTags(owner_object.optString("tags", ""));
					play.setOwner(owner);
				} else {
					// Entries without an owner are dropped because getView reads the owner's
					// image, name and tags without a null check.
					continue;
				}

				play.setHead_image(object.optString(
						"head_image", ""));
				// The hot flag is read from the same "type" key as a boolean, and it is false
				// unless the value can be read as one.
				play.setHot(object.optBoolean("type", false));
				// The type is read from the "type" key as a number; -1 when it is not one.
				play.setType(object.optInt("type", -1));

				// A start_date that is present but not an object drops the whole entry. An absent
				// one leaves the start date null, so getView shows no start text.
				if (object.has("start_date")) {

					JSONObject start_date_object = object
							.optJSONObject("start_date");
					if (start_date_object != null) {
						ProductTime start_date = new ProductTime();
						start_date.setDate(start_date_object.optInt(
								"date", -1));
						start_date.setDay(start_date_object.optInt(
								"day", -1));
						start_date.setMonth(start_date_object.optInt(
								"month", -1));
						start_date.setYear(start_date_object.optInt(
								"year", -1));
						play.setStart_date(start_date);
					} else {
						continue;
					}
				}

				if (object.has("stop_date")) {

					JSONObject stop_date_object = object
							.optJSONObject("stop_date");
					// Unlike the start date, a malformed stop_date only leaves the stop date
					// unset, and the entry is kept.
					if (stop_date_object != null) {
						ProductTime stop_date = new ProductTime();
						stop_date.setDate(stop_date_object.optInt(
								"date", -1));
						stop_date.setDay(stop_date_object.optInt("day",
								-1));
						stop_date.setMonth(stop_date_object.optInt(
								"month", -1));
						stop_date.setYear(stop_date_object.optInt(
								"year", -1));
						play.setStop_date(stop_date);
					}
				}
				playList.add(play);
			}
		}
		return playList;
	}
}
