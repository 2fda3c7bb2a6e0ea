/*
 * Binds each balance record's description, time and value to a row of adapter_balance. The row's
 * TextViews are kept in an ItemCache in the view tag, so a recycled row skips the lookups.
 */
package com.android.yiqiwan.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.general.data.entity.AccountBalanceWater;
import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * The movements of my balance: what each was, when, and the signed amount.
 */
public class AccountBalancerAdapter extends BaseAdapter<AccountBalanceWater> {

	public AccountBalancerAdapter(Context context, List<AccountBalanceWater> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Lookups happen once per inflated row; recycled rows already carry their ItemCache in the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_balance, parent, false);
			ItemCache itemCache = new ItemCache();
			itemCache.tv_description = (TextView) convertView.findViewById(R.id.description);
			itemCache.tv_time = (TextView) convertView.findViewById(R.id.time);
			itemCache.tv_value = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(itemCache);
		}
		ItemCache itemCache = (ItemCache) convertView.getTag();
		AccountBalanceWater water = list.get(position);
		itemCache.tv_description.setText(water.getDescription());
		itemCache.tv_time.setText(water.getTime());
		// The value is set as the model gives it; no sign or formatting is added here.
		itemCache.tv_value.setText(water.getValue());
		return convertView;
	}

	/**
	 * Holds the row's three TextViews between binds.
	 */
	private class ItemCache {
		public TextView tv_description;
		public TextView tv_time;
		public TextView tv_value;
	}
}
