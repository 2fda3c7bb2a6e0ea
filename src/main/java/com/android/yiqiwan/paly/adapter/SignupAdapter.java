/*
 * Shows a list of Price packages. Each row gives the package name, its price followed by 元, and a
 * selected or unselected icon taken from the Price's own selected flag. The adapter only displays
 * that flag and never changes it.
 */
package com.android.yiqiwan.paly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.general.data.entity.Price;
import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * 活动套餐列表Adapter
 */
public class SignupAdapter extends BaseAdapter<Price> {

	public class ItemCache {

		public TextView tv_name;
		public TextView tv_price;

		public ImageView iv_isselected;

	}

	public SignupAdapter(Context context, List<Price> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and their views cached in the tag; recycled rows are rebound
		// fully below, with the icon set in both branches.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_signup, null);
			ItemCache itemCache = new ItemCache();
			itemCache.tv_name = (TextView) convertView
					.findViewById(R.id.name);
			itemCache.tv_price = (TextView) convertView
					.findViewById(R.id.price);
			itemCache.iv_isselected = (ImageView) convertView
					.findViewById(R.id.is_selected);

			convertView.setTag(itemCache);
		}
		ItemCache itemCache = (ItemCache) convertView.getTag();
		Price price = list.get(position);
		itemCache.tv_name.setText(price.getName());
		// A price of 30 shows as "30元".
		itemCache.tv_price.setText(price.getPrice()+"元");
		if (price.isSelected()) {
			itemCache.iv_isselected.setImageResource(R.drawable.packages_xz);
		}else {
			itemCache.iv_isselected.setImageResource(R.drawable.packages);
		}
		return convertView;
	}

}
