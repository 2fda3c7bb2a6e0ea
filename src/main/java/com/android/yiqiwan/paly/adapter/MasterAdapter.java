/*
 * Turns a JSON array of user records into MasterModel objects and binds them into list rows.
 * JsonFormToList builds the models and shortens the skills and tag for display. getView reads the
 * list reference passed to the constructor, so the models JsonFormToList returns appear only once
 * they are in that list. Each row shows or hides parts based on the model's service flags and text
 * fields.
 */
package com.android.yiqiwan.paly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.general.data.entity.MasterModel;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterAdapter extends BaseAdapter<MasterModel> {
	private LayoutInflater inflater;
	/**
	 * Same list handed to the base constructor; getView reads every row from this reference.
	 */
	private List<MasterModel> list;

	public MasterAdapter(Context context, List<MasterModel> list) {
		super(context, list);
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: views are looked up once per inflated row and cached in its tag for
		// later binds.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_master, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.destinations = (TextView) convertView.findViewById(R.id.tv_destinations);
			holder.call = (TextView) convertView.findViewById(R.id.tv_call);
			holder.live = (TextView) convertView.findViewById(R.id.tv_live);
			holder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.consultation = (TextView) convertView.findViewById(R.id.tv_consultation);
			holder.tv_Time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_Title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ll_show = (LinearLayout) convertView.findViewById(R.id.ll_bottom_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every visibility below is set in both branches because a recycled row keeps the state of
		// the item it showed before. Only a flag value of 1 shows the badge, and JsonFormToList
		// stores 0 when the key is missing.
		if (list.get(position).getHas_broadcast_service()==1) {
			holder.live.setVisibility(View.VISIBLE);
		} else {
			holder.live.setVisibility(View.GONE);
		}
		if (list.get(position).getHas_consulting_service()==1) {
			holder.consultation.setVisibility(View.VISIBLE);
		} else {
			holder.consultation.setVisibility(View.GONE);
		}
		if (list.get(position).getHas_tour_service()==1) {
			holder.call.setVisibility(View.VISIBLE);
		} else {
			holder.call.setVisibility(View.GONE);
		}
		holder.name.setText(list.get(position).getNick_name());
		// The naming is crossed here: the tag view gets the joined skills, while the destinations
		// view below gets the model's tag.
		holder.tag.setText(list.get(position).getFamiliar_destinations());
		String tag = list.get(position).getTag();
		// An empty tag hides the view; otherwise the tag is shown in brackets, so tag "hiking"
		// displays as "[ hiking ]".
		if (tag.length() == 0) {
			holder.destinations.setVisibility(View.GONE);
		} else {
			holder.destinations.setVisibility(View.VISIBLE);
			holder.destinations.setText("[ "+list.get(position).getTag()+" ]");
		}

		// The bottom block appears only when a last-activity title exists, and its time view is
		// filled with the recommend reason.
		if (list.get(position).getUser_last_activity_title().isEmpty()) {
			holder.ll_show.setVisibility(View.GONE);
		} else {
			holder.ll_show.setVisibility(View.VISIBLE);
			holder.tv_Time.setText(list.get(position).getRecommend_reason());
			holder.tv_Title.setText(list.get(position).getUser_last_activity_title());//标题
		}

		YQWApplication.displayUriImage(list.get(position).getUser_image(), holder.pic, R.drawable.master_default);
		return convertView;
	}

	class ViewHolder {
		TextView name, destinations, call, live, consultation, tag, tv_Time, tv_Title;
		ImageView pic;
		TextView location;
		LinearLayout ll_show;
	}

	/**
	 * Returns null, not an empty list, when the array has no entries, so callers must check for
	 * null before use.
	 */
	public List<MasterModel> JsonFormToList(JSONArray array) {
		List<MasterModel> list = new ArrayList<MasterModel>();
		if (array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				MasterModel model = new MasterModel();
				JSONObject obj = array.optJSONObject(i);
				JSONArray skillArray = null;
				try {
					// The skills value is read as text and parsed again. If it is missing or is
					// not a JSON array, the exception is logged and skillArray stays null, which
					// leaves destinations empty.
					skillArray = new JSONArray(obj.optString("skills"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String destinations = "";
				// Joins at most the first three skills with single spaces and no trailing space.
				// For example, [a, b, c, d] gives "a b c" because j == 2 ends the join, and [a, b]
				// gives "a b" because b is the last entry.
				for (int j = 0; skillArray != null && j < skillArray.length(); j++) {
					if(j <= 2){
						if((j == skillArray.length()-1) || (j==2)){
							destinations += skillArray.optString(j);
						}else{
							destinations += skillArray.optString(j) + " ";
						}
					}
				}
				model.setFamiliar_destinations(destinations);
				// Missing service flags default to 0, which getView treats as hidden.
				model.setHas_broadcast_service(obj.optInt("has_broadcast_service", 0));
				model.setHas_consulting_service(obj.optInt("has_consulting_service", 0));
				model.setHas_tour_service(obj.optInt("has_tour_service", 0));
				model.setNick_name(obj.optString("nick_name"));
				model.setUrl(obj.optString("url"));
				model.setUser_guid(obj.optString("user_guid"));
				model.setUser_image(obj.optString("user_image"));
				model.setPermanent_destinations(obj.optString("permanent_destinations"));
				model.setUser_last_activity_start_date(obj.optString("user_last_activity_start_date"));
				model.setUser_last_activity_title(obj.optString("user_last_activity_title"));
				model.setActivity_guid(obj.optString("activity_guid"));
				model.setRecommend_reason(obj.optString("recommend_reason", ""));
				String tag = obj.optString("tag");
				// Tags longer than 16 characters keep their first 16 and gain "...", so a
				// 20-character tag becomes 19 characters.
				if(tag.length() > 16){
					tag = tag.substring(0,16) + "...";
				}
				model.setTag(tag);
				list.add(model);
			}
		} else {
			list = null;
		}
		return list;
	}
}
