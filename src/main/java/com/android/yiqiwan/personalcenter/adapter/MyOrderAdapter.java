/*
 * Binds each Order in the inherited list to one row of the adapter_myorder layout. getView
 * inflates a row only when no recycled view is offered and keeps its six TextViews in an ItemCache
 * set as the view's tag. It then rewrites every field and the status color from the order at that
 * position, so a reused row shows none of its previous order's values.
 */
package com.android.yiqiwan.personalcenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.general.data.entity.Order;
import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter<Order>{

	public MyOrderAdapter(Context context, List<Order> list) {
		super(context, list);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A null convertView means no row is being recycled. The tag set below is what every later
		// call reads back, so the cast after this block relies on each row having been built here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_myorder, null);
			ItemCache itemCache = new ItemCache();
			
			itemCache.tv_title     = (TextView) convertView.findViewById(R.id.title);
			itemCache.tv_date      = (TextView) convertView.findViewById(R.id.date);
			itemCache.tv_total     = (TextView) convertView.findViewById(R.id.total);
			itemCache.tv_price     = (TextView) convertView.findViewById(R.id.price);
			itemCache.tv_num         = (TextView) convertView.findViewById(R.id.number);
			itemCache.tv_status    = (TextView) convertView.findViewById(R.id.status);
			
			convertView.setTag(itemCache);
		}
		
		ItemCache itemCache = (ItemCache) convertView.getTag();
		Order order= list.get(position);
		
		itemCache.tv_title.setText(order.getTitle());
		itemCache.tv_date.setText(order.getCreate_time());
		itemCache.tv_total.setText("¥ "+order.getTotal_price());
		itemCache.tv_price.setText(order.getPrice()+"");
		// The buy count gets an "x" prefix, so a count of 3 shows as "x3". The total gets a
		// currency prefix, while the price is only turned into text.
		itemCache.tv_num.setText("x"+order.getBuy_number());
		itemCache.tv_status.setText(order.getPay_status());
		// The color is set on every branch because a recycled row would otherwise keep the color
		// of the order it showed before. The matches are exact string comparisons against two
		// literal statuses: the first gets #FF5967, the second #50E3C2, and any other text gets
		// #9B9B9B. The status must be non-null, since equals is called on it.
		if (order.getPay_status().equals("未支付")) {
			itemCache.tv_status.setTextColor(Color.parseColor("#FF5967"));
		}else if (order.getPay_status().equals("已支付")) {
			itemCache.tv_status.setTextColor(Color.parseColor("#50E3C2"));
		}else{
			itemCache.tv_status.setTextColor(Color.parseColor("#9B9B9B"));
		}
		return convertView;
	}
	
	public class ItemCache {
		public TextView tv_title;
		public TextView tv_date;
		public TextView tv_total;
		public TextView tv_price;
		public TextView tv_num;
		public TextView tv_status;
	}
}
