/*
 * Renders each TravelInfo of an editable travel-note list as a row that can show a title, a text
 * block and an image, hiding whichever part the item lacks. Rows reuse their inflated child views
 * through an ItemCache kept in the view tag. Each part follows the same gesture scheme: a long
 * press reveals its delete button, a tap while that button shows hides it again, otherwise a tap
 * opens an editor, and a tap on the delete button removes the whole item and refreshes. Every
 * gesture first stores the row position in index, which code outside the adapter can read through
 * getIndex.
 */
package com.android.yiqiwan.paly.atravel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.general.data.entity.TravelInfo;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.paly.atravel.activity.AddTextActivity;
import com.android.yiqiwan.paly.atravel.activity.AddTitletActivity;
import com.android.yiqiwan.paly.util.SelectImageUtil;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

public class PlayContentAdapter extends BaseAdapter<TravelInfo> {
	/** 上下文 */
	private Activity activity;
	/** 当前操作数据的位置 */
	private int index;
	/** 选择图片工具类 */
	private SelectImageUtil selectImageUtil;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The list goes to the superclass; getView reads and removes items through the inherited list
	 * field.
	 */
	public PlayContentAdapter(Activity activity, List<TravelInfo> list,
			SelectImageUtil selectImageUtil) {
		super(activity, list);
		this.activity = activity;
		this.selectImageUtil = selectImageUtil;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemCache itemCache;
		// Inflate and look up child views only for a new row; a recycled convertView already
		// carries its ItemCache in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_play_content, null);
			itemCache = new ItemCache();
			itemCache.ly_title = (LinearLayout) convertView
					.findViewById(R.id.ly_title);
			itemCache.tv_title = (TextView) convertView
					.findViewById(R.id.title);
			itemCache.tv_text = (TextView) convertView.findViewById(R.id.text);
			itemCache.iv_img = (ImageView) convertView.findViewById(R.id.img);
			itemCache.iv_delete_img = (ImageView) convertView
					.findViewById(R.id.delete_img);
			itemCache.iv_delete_title = (ImageView) convertView
					.findViewById(R.id.delete_title);
			itemCache.iv_delete_text = (ImageView) convertView
					.findViewById(R.id.delete_text);
			convertView.setTag(itemCache);
		} else {
			itemCache = (ItemCache) convertView.getTag();
		}
		TravelInfo travelInfo = list.get(position);

		/** 标题 */
		String title = travelInfo.getTitle();
		// The title uses isEmpty, so an empty string hides the title block, while the text and
		// image below are hidden only when null; an empty description still shows an empty
		// TextView.
		if (!TextUtils.isEmpty(title)) {
			itemCache.ly_title.setVisibility(View.VISIBLE);
			itemCache.tv_title.setText(title);
		} else {
			itemCache.ly_title.setVisibility(View.GONE);
		}

		/** 文本 */
		String text = travelInfo.getTextDescription();
		if (text != null) {
			itemCache.tv_text.setVisibility(View.VISIBLE);
			itemCache.tv_text.setText(text);
		} else {
			itemCache.tv_text.setVisibility(View.GONE);
		}

		/** 图片 */
		String imgurl = travelInfo.getImageUrl();
		if (imgurl != null) {
			itemCache.iv_img.setVisibility(View.VISIBLE);
			YQWApplication.displayUriImage(imgurl, itemCache.iv_img,
					R.drawable.play_nomal);
		} else {
			itemCache.iv_img.setVisibility(View.GONE);
		}

		// Anonymous listeners need a final copy of the holder; they are attached again on every
		// getView so each one captures this position, not the one the recycled view had before.
		final ItemCache cache = itemCache;
		/** 点击隐藏删除按钮，或进入标题编辑 */
		itemCache.tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = position;
				// A tap while the delete button shows only dismisses it; the editor opens only
				// when the button is hidden.
				if (cache.iv_delete_title.getVisibility() == View.VISIBLE) {
					cache.iv_delete_title.setVisibility(View.GONE);
				} else {
					TravelInfo travelInfo = list.get(position);
					Intent intent = new Intent(activity,
							AddTitletActivity.class);
					intent.putExtra("text", travelInfo.getTitle());
					// The current title is passed as the text extra; request code 3 is used for
					// title edits and 4 below for text edits.
					activity.startActivityForResult(intent, 3);
				}
			}
		});
		/** 长按显示删除按钮 */
		itemCache.ly_title.setOnLongClickListener(new View.OnLongClickListener() {

			// The long press listens on the whole title layout, not just the TextView; returning
			// true consumes it so the tap listener does not also fire.
			@Override
			public boolean onLongClick(View v) {
				index = position;
				cache.iv_delete_title.setVisibility(View.VISIBLE);
				return true;
			}
		});
		/** 点击删除按钮进行删除 */
		itemCache.iv_delete_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index = position;
				// Removes the whole TravelInfo at this position, not just its title, and every
				// later item shifts down by one.
				list.remove(position);
				cache.iv_delete_title.setVisibility(View.GONE);
				notifyDataSetChanged();
			}
		});
		/** 点击隐藏删除按钮，或进入文本编辑 */
		itemCache.tv_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = position;
				if (cache.iv_delete_text.getVisibility() == View.VISIBLE) {
					cache.iv_delete_text.setVisibility(View.GONE);
				} else {
					TravelInfo travelInfo = list.get(position);
					Intent intent = new Intent(activity,
							AddTextActivity.class);
					intent.putExtra("text", travelInfo.getTextDescription());
					activity.startActivityForResult(intent, 4);
				}
			}
		});
		/** 长按显示删除按钮 文本*/
		itemCache.tv_text.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				index = position;
				cache.iv_delete_text.setVisibility(View.VISIBLE);
				return true;
			}
		});
		/** 点击删除按钮进行删除 文本*/
		itemCache.iv_delete_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index = position;
				list.remove(position);
				cache.iv_delete_text.setVisibility(View.GONE);
				notifyDataSetChanged();
			}
		});
		/** 点击隐藏删除按钮，或重新选择图片 */
		itemCache.iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = position;
				if (cache.iv_delete_img.getVisibility() == View.VISIBLE) {
					cache.iv_delete_img.setVisibility(View.GONE);
				} else {
					// Reselecting the image is handed to selectImageUtil with the two request
					// codes it takes; the list itself is not changed here.
					selectImageUtil.addCoverImage(5, 6);
				}
			}
		});
		/** 长按显示删除按钮 */
		itemCache.iv_img.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				index = position;
				cache.iv_delete_img.setVisibility(View.VISIBLE);
				return true;
			}
		});
		/** 点击删除按钮进行删除 */
		itemCache.iv_delete_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index = position;
				list.remove(position);
				cache.iv_delete_img.setVisibility(View.GONE);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Holds one row's child views; stored as the row's tag so recycled rows skip findViewById.
	 */
	private class ItemCache {
		private LinearLayout ly_title;
		private TextView tv_title;
		private TextView tv_text;
		private ImageView iv_img;
		private ImageView iv_delete_img;
		private ImageView iv_delete_title;
		private ImageView iv_delete_text;
	}
}
