/*
 * Builds a list page whose adapter starts with no plays, so rows appear only once refresh() has
 * asked the adapter to load them. The owner places the view from getView() on screen. Tapping a
 * row opens the play's detail web page.
 */
package com.android.yiqiwan.paly.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.general.data.entity.Play;
import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.activity.PlayDetailsWebActivity;
import com.android.yiqiwan.paly.adapter.PendingAdapter;

import java.util.ArrayList;

/**
 * 即将出发的活动: page 2 of the play tab; PendingAdapter fetches the list and keeps the likes.
 */
public class PendingView implements AdapterView.OnItemClickListener {
	private Activity context;
	private View view;
	private PendingAdapter adapter;

	public PendingView(Activity context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.view_pending_play, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		adapter = new PendingAdapter(context, new ArrayList<Play>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Shown whenever the adapter reports no rows, such as right after construction.
		listView.setEmptyView(view.findViewById(R.id.empty));
	}

	public View getView() {
		return view;
	}

	/** 重新获取列表 */
	public void refresh() {
		adapter.getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's Play supplies its guid twice: inside the detail page address and as a
		// separate extra for the next screen.
		Play play = (Play) parent.getItemAtPosition(position);
		Intent intent = new Intent(context, PlayDetailsWebActivity.class);
		intent.putExtra("url", "https://api.travel-app.example/wx/product-details?productGuid=" + play.getGuid());
		intent.putExtra("productguid", play.getGuid());
		context.startActivity(intent);
	}
}
