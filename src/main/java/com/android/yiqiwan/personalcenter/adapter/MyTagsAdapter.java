/*
 * Shows each tag string in a cell of item_personality_label_mytags, reusing recycled cells.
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
 * 我的标签：一个标签一格，最后一格是“添加标签”
 */
public class MyTagsAdapter extends BaseAdapter<String> {

	public MyTagsAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_personality_label_mytags, null);
		}
		((TextView) view.findViewById(R.id.tv_item_content)).setText(list.get(position));
		return view;
	}
}
