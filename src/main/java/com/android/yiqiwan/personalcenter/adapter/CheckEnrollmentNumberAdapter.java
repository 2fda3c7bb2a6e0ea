/*
 * Fills one sign-up row per model with buyer, payment state, title, price, count and total. A
 * ViewHolder in the row tag spares repeated lookups. Every row binds its total text, but only the
 * last row's bottom block is shown.
 */
package com.android.yiqiwan.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.general.data.entity.CheckEnrollmentNumberModel;
import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * The sign-ups of one of my plays: who, how many, the price (or how the play is paid) and the
 * order's state; the play's income closes the list under its last row.
 */
public class CheckEnrollmentNumberAdapter extends BaseAdapter<CheckEnrollmentNumberModel> {

	public CheckEnrollmentNumberAdapter(Context context, List<CheckEnrollmentNumberModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_enrollment_number, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_item_check_enrollment_number_name);
			holder.state = (TextView) convertView.findViewById(R.id.tv_item_check_enrollment_number_state);
			holder.content = (TextView) convertView.findViewById(R.id.tv_item_check_enrollment_number_content);
			holder.price = (TextView) convertView.findViewById(R.id.tv_item_check_enrollment_number_price);
			holder.number = (TextView) convertView.findViewById(R.id.tv_item_check_enrollment_number_number);
			holder.total = (TextView) convertView.findViewById(R.id.tv_item_check_enrollment_number_total);
			holder.bottom = convertView.findViewById(R.id.rl_item_check_enrollment_number_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CheckEnrollmentNumberModel model = list.get(position);
		holder.name.setText(model.getBuyer_name());
		holder.state.setText(model.getPay_status());
		holder.content.setText(model.getProduct_title());
		holder.price.setText(model.getPrice());
		// The package count gets an "x" prefix, so 3 shows as "x3".
		holder.number.setText("x" + model.getPackage_number());
		// The total text comes from a format string with cost_money as its argument.
		holder.total.setText(context.getString(R.string.check_enrollment_number_total, model.getCost_money()));
		// Set on every bind so a recycled row that was last does not keep the block visible. With
		// 5 items only position 4 shows it; with one item, that item shows it.
		holder.bottom.setVisibility(position == list.size() - 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * The row's views, found once when it is inflated.
	 */
	class ViewHolder {
		TextView name;
		TextView state;
		TextView content;
		TextView price;
		TextView number;
		TextView total;
		View bottom;
	}
}
