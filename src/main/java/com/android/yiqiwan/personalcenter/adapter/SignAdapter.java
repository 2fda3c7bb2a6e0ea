/*
 * Binds each joined-trip model to an item_signplayer row for the sign-up list, reusing inflated
 * rows through a ViewHolder stored as the view's tag. Each row shows the title, the departure date
 * and the enrollment deadline, each after its resource-string prefix. The progress text is
 * coloured by whether it matches the end string. The headcount changes format depending on
 * max_size.
 */
package com.android.yiqiwan.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.general.data.entity.InitiatedTravelCallViewModel;
import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * “我报名的旅程”界面list的适配器
 * 
 * @see SignUpTripActivity
 */
public class SignAdapter extends BaseAdapter<InitiatedTravelCallViewModel> {
	/**
	 * This is the same list the activity adds to. getView reads it by position, so changes show
	 * once the activity calls notifyDataSetChanged.
	 */
	private List<InitiatedTravelCallViewModel> list;
	private LayoutInflater inflater;
	public SignAdapter(Context context, List<InitiatedTravelCallViewModel> list) {
		super(context, list);
		this.list = list;
		inflater = LayoutInflater.from(context);
		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its five TextViews are looked up once. A recycled row takes
		// them from its tag instead, so findViewById is not repeated.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_signplayer, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_item_initiated_travel_live_title);
			holder.progress = (TextView) convertView.findViewById(R.id.tv_item_initiated_travel_live_progress);
			holder.dayNumber = (TextView) convertView.findViewById(R.id.tv_item_initiated_travel_live_daynumber);
			holder.time = (TextView) convertView.findViewById(R.id.tv_item_initiated_travel_live_time);
			holder.number = (TextView) convertView.findViewById(R.id.tv_item_initiated_travel_live_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InitiatedTravelCallViewModel model = list.get(position);
		holder.title.setText(model.getTitle());
		holder.dayNumber.setText(context.getResources().getString(R.string.departure_date) + model.getStart_date());
		holder.time.setText(context.getResources().getString(R.string.enrollment_deadline) + model.getStop_date());
		holder.progress.setText(model.getProgress());

		holder.number.setVisibility(View.VISIBLE);
		// When max_size is "-1", only the paid count is shown. Otherwise the text is the paid
		// count, then the forward_slash string, then the max size: for example, pay 3 with max 10
		// gives 3, the separator, then 10.
		if ("-1".equals(model.getMax_size())) {
			holder.number.setText(model.getPay_number());
		} else {
			holder.number.setText(new StringBuilder(String.valueOf(model.getPay_number())).append(context.getResources().getString(R.string.forward_slash))
					.append(model.getMax_size()).toString());
		}

		// Both branches set a colour, so a recycled row never keeps the previous row's colour.
		if (model.getProgress().equals(context.getResources().getString(R.string.end))) {
			holder.progress.setTextColor(context.getResources().getColor(R.color.frayish__grey));
		} else {
			holder.progress.setTextColor(context.getResources().getColor(R.color.light_green));
		}
		return convertView;
	}

	/**
	 * Caches a row's views so that binding skips lookups.
	 */
	class ViewHolder {
		TextView title;
		TextView progress;
		TextView dayNumber;
		TextView time;
		TextView number;
	}
}
