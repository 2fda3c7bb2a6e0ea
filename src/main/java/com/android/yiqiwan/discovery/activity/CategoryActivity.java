/*
 * Lists the plays of one category for the cached city, page by page. init reads the category id
 * and title passed by the caller, builds the pull-to-refresh list and loads page 1. Refresh resets
 * pageNum to 1 and load-more raises it, and both go through getData. The task result from getData
 * either replaces the list (page 1) or appends to it. Tapping a play opens its details screen.
 */
package com.android.yiqiwan.discovery.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Owner;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.discovery.adapter.CategoryAdapter;
import com.android.yiqiwan.paly.activity.MasterDetailsActivity;
import com.android.yiqiwan.paly.view.PullToRefreshListView;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener  {
	/**
	 * Current page, starting at 1; the refresh and load-more paths change it, and the result
	 * handler reads it to choose between clearing and appending.
	 */
	private int pageNum = 1;
	private PullToRefreshListView listView;
	private List<Play> plays;
	private CategoryAdapter adapter;
	private int category_id;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_category);
	}

	@Override
	public void init() {
		
		String title = getIntent().getStringExtra("category_name");
		// Becomes -1 when the caller gave no id; that value is still sent to the server and passed
		// to the adapter.
		category_id = getIntent().getIntExtra("category_id", -1);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(title);

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		plays = new ArrayList<Play>();
		SmartLog.i(TAG,"-----------------"+category_id);
		adapter = new CategoryAdapter(this, plays,category_id);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setLoadMoreEnable(true);
		listView.setLoadMoreListener(this);

		findViewById(R.id.back).setOnClickListener(this);

		getData();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the page request; the token stays null when no user is logged in.
	 */
	private void getData() {
		User user = LocalCache.getInstance(this).getUserLoginInfo();

		String token = null;
		if (user != null) {
			token = user.getToken();
		}
		String city_name = LocalCache.getInstance(this).getLocation();
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("page_no", pageNum);
			jsonObject.put("city_name", city_name);
			jsonObject.put("category_id", category_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		new BaseTask(this, token, "pendingPlayV3", jsonObject) {
			@Override
			protected void onPostExecute(String result) {
				// Both indicators are stopped on every result, because the handler cannot tell
				// whether a refresh or a load-more started it.
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing code reads as -1 and is handled as a failure.
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc",
								"");
						if (error_code == 0) {

							JSONArray jsonArray = jsonObject
									.optJSONArray("product_list");
							// An empty first page leaves the list as it is; only later pages show
							// the last-page notice and mark the list as having no more data.
							if (jsonArray.length() == 0) {
								if (pageNum > 1) {
									Toast.makeText(CategoryActivity.this,
											"已经是最后一页", Toast.LENGTH_SHORT)
											.show();
									listView.setDataNull(true);
								}
							} else {
								// Page 1 replaces the current items and clears any no-more-data
								// mark left by an earlier last page.
								if (pageNum == 1) {
									listView.setDataNull(false);
									plays.clear();
								}
								if( adapter.JsonFormToList(jsonArray) != null){
									plays.addAll( adapter
											.JsonFormToList(jsonArray));
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// A failed page is asked for again by the next load-more.
							if (pageNum > 1) {
								pageNum--;
							}
							Toast.makeText(CategoryActivity.this,
									error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "获取玩法列表失败", e);
						e.printStackTrace();
					}
				} else if (pageNum > 1) {
					// A failed page is asked for again by the next load-more.
					pageNum--;
				}
			}

		}.run();
	}

	@Override
	public void onRefresh() {

		// Going back to page 1 makes the result handler clear the list before adding the new
		// items.
		pageNum = 1;
		getData();
	}

	@Override
	public void onLoadMore() {

		// pageNum is raised before the request; a failed request lowers it again, an empty page
		// does not.
		pageNum++;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Play play = (Play) parent.getItemAtPosition(position);
		Intent intent = new Intent(CategoryActivity.this,
				MasterDetailsActivity.class);
		intent.putExtra("url", play.getUrl());
		Owner owner = play.getOwner();
		// Plays without an owner open nothing, because the details screen is started only inside
		// this check.
		if (owner != null) {
			intent.putExtra("from_user_name", owner.getNickName());
			intent.putExtra("user_guid", owner.getUserGuid());
			startActivity(intent);
		}

	}

}
