package com.zaldavex.library.adapter;

import android.content.Context;

import java.util.List;

/**
 * A list adapter over the caller's own list: changes to that list show after notifyDataSetChanged().
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Context context;
	protected List<T> list;

	public BaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reads as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Not called for a null list, since getCount then returns 0.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}
}
