/*
 * Shows each recommended tag in a cell and hides cells whose text is empty.
 */
package com.android.yiqiwan.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * 推荐标签：一个标签一格；列表末尾的空串只占位，不显示
 */
public class ReTagsAdapter extends BaseAdapter<String> {

	public ReTagsAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_personality_label_retags, null);
		}
		TextView content = (TextView) view.findViewById(R.id.tv_item_content);
		content.setText(list.get(position));
		// INVISIBLE keeps an empty cell's space in the grid. Visibility is set on every bind, so a
		// recycled hidden cell shows again for non-empty text. Entries must not be null, since
		// length() is called on each one.
		view.setVisibility(list.get(position).length() == 0 ? View.INVISIBLE : View.VISIBLE);
		return view;
	}
}
