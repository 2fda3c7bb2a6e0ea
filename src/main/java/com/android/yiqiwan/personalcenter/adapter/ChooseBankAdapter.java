/*
 * Lists banks by name, with a selection mark that follows each model's selected flag.
 */
package com.android.yiqiwan.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.general.data.entity.Bank;
import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * The banks a withdrawal can go to, with a mark on the selected one.
 */
public class ChooseBankAdapter extends BaseAdapter<Bank> {

	public ChooseBankAdapter(Context context, List<Bank> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_choose_bank, parent, false);
			ItemCache itemCache = new ItemCache();
			itemCache.tv_bank_name = (TextView) convertView.findViewById(R.id.bank_name);
			itemCache.iv_selected = convertView.findViewById(R.id.is_selected);
			convertView.setTag(itemCache);
		}
		ItemCache itemCache = (ItemCache) convertView.getTag();
		Bank bank = list.get(position);
		itemCache.tv_bank_name.setText(bank.getBankName());
		// INVISIBLE keeps the mark's space reserved, so rows keep the same layout. The mark is set
		// from isSelected on each bind, so changing the flags and notifying the adapter moves it.
		itemCache.iv_selected.setVisibility(bank.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private class ItemCache {
		public TextView tv_bank_name;
		public View iv_selected;
	}
}
