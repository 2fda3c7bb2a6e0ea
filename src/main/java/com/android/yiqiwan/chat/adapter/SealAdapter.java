package com.android.yiqiwan.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.general.data.entity.ImageAndVideo;
import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.Seal;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.activity.outmoded.GalleryActivity;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.util.NumberFormatTest;
import com.zaldavex.library.widget.MyGridView;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for dated groups of photos and videos, each row holding a grid of media.
 */
public class SealAdapter extends BaseAdapter<Seal> {

	public SealAdapter(Context context, List<Seal> list) {
		super(context, list);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_seal, null);
			ItemCache itemCache = new ItemCache();
			itemCache.tv_day = (TextView) convertView
					.findViewById(R.id.day);
			itemCache.tv_month = (TextView) convertView
					.findViewById(R.id.month);
			itemCache.tv_date = (TextView) convertView
					.findViewById(R.id.date);
			itemCache.tv_start_state = (TextView) convertView
					.findViewById(R.id.start_state);
			itemCache.gridView = (MyGridView) convertView
					.findViewById(R.id.gridview);
			convertView.setTag(itemCache);
		}

		ItemCache itemCache = (ItemCache) convertView.getTag();
		final Seal seal = list.get(position);

		// Date fields come straight from the parsed server data; a missing "date" object leaves
		// getDate() unset and the row's date fields empty.
		itemCache.tv_date.setText(seal.getDate() == null ? "" : seal.getDate().getDate() + "");
		if (seal.getDate() == null) {
			itemCache.tv_day.setText("");
		} else if (seal.getDate().getDay() == 0) {
			itemCache.tv_day.setText("星期日");
		} else {
			itemCache.tv_day.setText("星期"
					+ NumberFormatTest.formatInteger(seal.getDate().getDay()));
		}

		itemCache.tv_month.setText(seal.getDate() == null ? "" : (seal.getDate().getMonth() + 1) + "月");
		// Copied into a fresh list so the grid adapter does not share the seal's own list.
		List<ImageAndVideo> imageAndVideos = new ArrayList<ImageAndVideo>();
		imageAndVideos.addAll(seal.getImageAndVideos());

		SealImgandVioAdapter adapter = new SealImgandVioAdapter(context,
				imageAndVideos);
		itemCache.gridView.setAdapter(adapter);
		// Starts the gallery with the whole seal and the tapped index; this position shadows the
		// row position.
		itemCache.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, GalleryActivity.class);
				intent.putExtra("seal", seal);
				intent.putExtra("position", position);
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	/**
	 * Returns null, not an empty list, when the array is null; an empty array gives an empty list.
	 */
	public List<Seal> JSONArrayToList(JSONArray jsonArray) {
		List<Seal> sealList = new ArrayList<Seal>();
		if (jsonArray == null) {
			sealList = null;
		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					Seal seal = new Seal();
					boolean hasDate = jsonObject.has("date");
					if (hasDate) {
						// A non-object "date" drops the entry.
						JSONObject jObject = jsonObject.optJSONObject("date");
						if (jObject == null)
							continue;
						ProductTime date = new ProductTime();
						date.setTime(jObject.optLong("time", -1));
						date.setDate(jObject.optInt("date", -1));
						date.setDay(jObject.optInt("day", -1));
						date.setMonth(jObject.optInt("month", -1));
						date.setYear(jObject.optInt("year", -1));
						seal.setDate(date);
					}
					// Entries without a "photo_list" array are dropped; an empty array still adds
					// a seal with no media.
					JSONArray photoList = jsonObject.optJSONArray("photo_list");
					if(photoList==null){
						continue;
					}
					// Each media item's fields default to "" when absent.
					List<ImageAndVideo> imageAndVideos = new ArrayList<ImageAndVideo>();
					for (int j = 0; j < photoList.length(); j++) {
						JSONObject photoObject = photoList.optJSONObject(j);
						if (photoObject != null) {
							ImageAndVideo imageAndVideo = new ImageAndVideo();
							imageAndVideo.setSend_time(photoObject.optString(
									"send_time", ""));
							imageAndVideo.setThumbnail(photoObject.optString(
									"thumbnail", ""));
							imageAndVideo.setType(photoObject.optString("type",
									""));
							imageAndVideo.setUrl(photoObject
									.optString("url", ""));
							imageAndVideos.add(imageAndVideo);
						}
					}
					seal.setImageAndVideos(imageAndVideos);
					sealList.add(seal);
				}
			}
		}
		return sealList;
	}

	public class ItemCache {
		public SelectableRoundedImageView iv_icon;
		public ImageView iv_bg;
		public TextView tv_day, tv_month, tv_date, tv_start_state;
		public MyGridView gridView;
	}



}
