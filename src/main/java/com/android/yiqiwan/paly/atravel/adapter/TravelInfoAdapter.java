/*
 * Renders TravelInfo rows, each with an optional date bar, text and image, and hides any part
 * whose value is null. Row views are reused through an ItemCache kept as the view's tag. The day
 * number in the date bar is recomputed from the list each time a row is drawn.
 */
package com.android.yiqiwan.paly.atravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.general.data.entity.TravelInfo;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

public class TravelInfoAdapter extends BaseAdapter<TravelInfo>
{
	/**
	 * 动态计算天数
	 */
	int count;
	public int type;

	public void setType(int type)
	{
		this.type = type;
	}

	public TravelInfoAdapter(Context context, List<TravelInfo> list)
	{
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only a freshly inflated row looks up its child views; a recycled convertView already
		// carries its ItemCache as its tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_travel_info, null);

			ItemCache cache = new ItemCache();
			cache.ly_date = (LinearLayout) convertView.findViewById(R.id.ly_date);
			cache.tv_date = (TextView) convertView.findViewById(R.id.date);
			cache.tv_text = (TextView) convertView.findViewById(R.id.text);
			cache.iv_img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(cache);
		}

		ItemCache cache = (ItemCache) convertView.getTag();		
		TravelInfo travelInfo = list.get(position);
		String date = travelInfo.getDate();
		if (date != null)
		{
			cache.ly_date.setVisibility(View.VISIBLE);
			// The day number is the count of shown dates from the first row down to this one, so
			// a row shows the same number however often and in whatever order it is drawn.
			count = 0;
			// The scan reads every row up to this one, so drawing row n reads n+1 items.
			for (int i = 0; i <= position; i++)
			{
				if (list.get(i).getDate() != null && list.get(i).isDateShown())
				{
					count++;
				}
			}
			// A dated row whose date is not shown is not counted, and its date text turns
			// INVISIBLE, so it keeps its space. A row with no date collapses the whole bar with
			// GONE. Example: with shown dates at positions 0 and 2, position 2 reads "Day 2  "
			// followed by its date.
			if (travelInfo.isDateShown())
			{
				cache.tv_date.setVisibility(View.VISIBLE);
			}
			else
			{
				cache.tv_date.setVisibility(View.INVISIBLE);
			}
			cache.tv_date.setText("Day " + count + "  " + date);
		}
		else
		{
			cache.ly_date.setVisibility(View.GONE);
		}

		String text = travelInfo.getTextDescription();
		if (text != null)
		{
			cache.tv_text.setVisibility(View.VISIBLE);
			cache.tv_text.setText(text);
		}
		else
		{
			cache.tv_text.setVisibility(View.GONE);
		}

		String imgurl = travelInfo.getImageUrl();
		// The image is hidden only when there is no URL; local and remote paths both go to
		// YQWApplication.displayUriImage with R.drawable.play_nomal.
		if (imgurl != null)
		{
			cache.iv_img.setVisibility(View.VISIBLE);
			if (travelInfo.isImagePathIsLocal())
			{
				YQWApplication.displayUriImage(imgurl, cache.iv_img, R.drawable.play_nomal);
			}
			else
			{
				YQWApplication.displayUriImage(imgurl, cache.iv_img, R.drawable.play_nomal);
			}
		}
		else
		{
			cache.iv_img.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holder for a row's child views, stored as the row's tag so recycled rows skip findViewById.
	 */
	public class ItemCache
	{
		public LinearLayout ly_date; // 日期栏
		public TextView tv_date;// 日期
		public ImageView iv_update_date;//修改过日期的标记
		public TextView tv_text;// 文字介绍
		public ImageView iv_img; // 图片
	}

}
