/*
 * Builds a screen that lists experts for the user's city under a sliding banner header and opens a
 * detail page when a row is tapped. The constructor inflates everything and immediately calls
 * getData, which posts the city and page_size to the discoveryV2d1 method through BaseTask and, on
 * code 0, replaces the whole list with the parsed user_array. Stop and Restart only pause and
 * resume the banner carousel, and the host obtains the root layout through getView.
 */
package com.android.yiqiwan.paly.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.MasterModel;
import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.activity.MasterDetailsActivity;
import com.android.yiqiwan.paly.adapter.MasterAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterView implements AdapterView.OnItemClickListener {
	private View view;
	private Context context;
	private MasterAdapter adapter;
	private ListView listView;
	/**
	 * Owned here and shared with the adapter; getData clears and refills it in place so the
	 * adapter sees each change after notifyDataSetChanged.
	 */
	private List<MasterModel> list;
	/** 数据页数 */
	private int page_size = 0;
	/** 头部banners */
	private SlideShowView slideShowView;
	/** 头部 */
	private View bannerView;

	public MasterView(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		this.view = LayoutInflater.from(this.context).inflate(
				R.layout.view_master_play, null);
		bannerView = LayoutInflater.from(context).inflate(R.layout.banner_view,
				null);

		slideShowView = (SlideShowView) bannerView
				.findViewById(R.id.slideshowView);

		listView = (ListView) view.findViewById(R.id.listview);
		list = new ArrayList<>();
		adapter = new MasterAdapter(context, list);
		View footview = LayoutInflater.from(context).inflate(
				R.layout.footview_recommend, null);
		// The header and footer occupy list positions. Because of this, onItemClick uses
		// getItemAtPosition instead of indexing the list directly.
		// Both are added with isSelectable false, so tapping them never reaches onItemClick.
		listView.addHeaderView(bannerView, null, false);
		// Header and footer are added before setAdapter, which older Android releases require for
		// ListView.
		listView.addFooterView(footview, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(view.findViewById(R.id.empty));
		// Loading starts as soon as the view is built, so the host need not call getData for the
		// first fill.
		getData();
	}

	/** 获取达人列表 */
	public void getData() {
		JSONObject jsonObject = new JSONObject();
		// The cached location decides the city sent; when none is stored a fixed default city name
		// is used.
		String city_name = LocalCache.getInstance(context).getLocation();
		if (TextUtils.isEmpty(city_name)) {
			city_name = "北京";
		}
		try {
			// page_size is never changed in this class, so every request sends 0.
			jsonObject.put("page_size", page_size);
			jsonObject.put("city_name", city_name);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		BaseTask task = new BaseTask(context, "", "discoveryV2d1", jsonObject) {

			@Override
			protected void onPostExecute(String result) {
				// A null or empty result is ignored, leaving the current rows as they were.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing code reads as -1, so a response without one is treated as an
						// error and its codeDesc, or an empty string, is toasted.
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject
								.optString("codeDesc", "");
						if (error_code == 0) {
							// Cleared before parsing, so each successful response replaces the
							// rows instead of appending; if JsonFormToList returns null the list
							// stays empty.
							list.clear();
							JSONArray jsonArray = jsonObject
									.optJSONArray("user_array");
							// JsonFormToList runs twice on the same array, once for the null check
							// and once to produce the items added.
							if (adapter.JsonFormToList(jsonArray) != null) {
								list.addAll(adapter.JsonFormToList(jsonArray));
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MasterView.this.context, error_message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w("OnGoingView", "获取正在旅行列表失败", e);
						e.printStackTrace();
					}
				}
			}
		};
		task.run();
	}

	public View getView() {
		return this.view;
	}

	/** 停止轮播图 */
	public void Stop() {
		slideShowView.stopPlay();
	}

	/** 重新开启轮播图 */
	public void Restart() {
		slideShowView.startPlay();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only expert rows arrive here: the header and footer are not selectable.
		MasterModel model = (MasterModel) parent.getItemAtPosition(position);
		Intent intent = new Intent(context, MasterDetailsActivity.class);
		// The detail page receives the expert's url, nickname and guid as extras.
		intent.putExtra("url", model.getUrl());
		intent.putExtra("from_user_name", model.getNick_name());
		intent.putExtra("user_guid", model.getUser_guid());
		context.startActivity(intent);
	}

}
