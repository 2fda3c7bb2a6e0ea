/*
 * Shows Travel entries in rows of adapter_sun_travels and can also build such entries from a JSON
 * array. getView follows the recycle pattern: it inflates a row and caches four views in an
 * ItemCache tag only when convertView is null. It then fills the title, departure date, a status
 * icon and a round head image for the item at that position. JsonArrayFormList is apart from the
 * view path; it turns a server array into new Travel objects that a caller can hand to this
 * adapter.
 */
package com.android.yiqiwan.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.general.data.entity.Travel;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SunTravelsAdapter extends BaseAdapter<Travel>{

	public SunTravelsAdapter(Context context, List<Travel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sun_travels, null);
			ItemCache itemCache = new ItemCache();
			itemCache.tv_title = (TextView) convertView.findViewById(R.id.title);
			itemCache.tv_date = (TextView) convertView.findViewById(R.id.date);
			itemCache.iv_head_img = (XCRoundRectImageView) convertView.findViewById(R.id.head_img);
			itemCache.iv_type = (ImageView) convertView.findViewById(R.id.type);
			convertView.setTag(itemCache);
		}
		
		ItemCache itemCache = (ItemCache) convertView.getTag();
		Travel travel = list.get(position);
		
		itemCache.tv_title.setText(travel.getTitle());
		itemCache.tv_date.setText(travel.getDepartureDate());
		// Only a joinable value of exactly 0 picks the onlookers icon. Any other value picks the
		// travel icon, including the -1 that JsonArrayFormList stores when the key is absent.
		if (travel.getIs_joinable()==0) {
			itemCache.iv_type.setImageResource(R.drawable.onlookers_ing);
		}else{
			itemCache.iv_type.setImageResource(R.drawable.travel_ing);
		}
		
		// Runs on every bind, recycled rows included, so the row is pointed at this item's head
		// image rather than the previous one's.
		YQWApplication.displayUriImage(travel.getHead_image(), itemCache.iv_head_img, R.drawable.play_nomal);
		
		return convertView;
	}
	
	private class ItemCache {
		public TextView tv_title;
		public TextView tv_date;
		public ImageView iv_type;
		public XCRoundRectImageView iv_head_img;
	}
	
	
	/**
	 * Returns an empty list for a null array and skips entries that are not JSON objects, so
	 * result indices can differ from those in data. For example, [obj, 5, obj] yields two Travels.
	 * Missing string keys become "" and a missing joinable becomes -1; the JSON key "image" fills
	 * the head image.
	 */
	public List<Travel> JsonArrayFormList(JSONArray data){
		List<Travel> result = new ArrayList<Travel>();
		if(data == null) return result;
		
		for(int i=0;i<data.length();i++){
			JSONObject json = data.optJSONObject(i);
			if(json != null){
				Travel act =new Travel();
				act.setActivity_guid(json.optString("activity_guid",""));
				act.setGuid(json.optString("guid",""));
				act.setIs_joinable(json.optInt("joinable",-1));
				act.setTitle(json.optString("title",""));
				act.setHead_image(json.optString("image",""));
				act.setDepartureDate(json.optString("departure_date", ""));
				act.setUrl(json.optString("url", ""));
				result.add(act);
			}
		}
		return result;
	}
}
