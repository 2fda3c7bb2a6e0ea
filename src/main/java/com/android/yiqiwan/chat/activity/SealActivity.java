/*
 * Lists seal entries for the group passed in the "groupId" extra, with pull-to-refresh and
 * load-more paging. getData sends a "photoList" request with the group id and current page. Page 1
 * replaces the list and later pages append to it. A later page that comes back empty toasts that
 * this is the last page and marks the list via setDataNull(true).
 */
package com.android.yiqiwan.chat.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Seal;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.adapter.SealAdapter;
import com.android.yiqiwan.paly.view.PullToRefreshListView;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图记首页
 **/
public class SealActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadMoreListener {
	private PullToRefreshListView listView;
	private SealAdapter adapter;
	private List<Seal> sealList;

	/**
	 * Pages are 1-based. onRefresh resets to 1; onLoadMore increments before requesting, and a
	 * load-more that fails steps back so that the next one asks for the same page.
	 */
	private int pageNum = 1;
	/**
	 * Without this id no request is sent.
	 */
	private String groupId;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_seal);
	}

	@Override
	public void init() {
		groupId = getIntent().getStringExtra("groupId");
		listView = (PullToRefreshListView)this.findViewById(R.id.listview);
		sealList = new ArrayList<Seal>();
		adapter = new SealAdapter(this, sealList);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnRefreshListener(this);
		listView.setLoadMoreEnable(true);
		listView.setLoadMoreListener(this);
		getData();
	}

	private void getData() {
		// Clears the flag that an empty later page sets, so each new request starts with it off.
		listView.setDataNull(false);
		// 获取本地缓存中保存的用户信息
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		// Without a logged-in user or a group id, no request is sent and both indicators stop.
		if (user == null) {
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			return;
		}
		String token = user.getToken();
		if (TextUtils.isEmpty(groupId)) {
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			return;
		}
		
		try {
			JSONObject json = new JSONObject();
			json.put("group", groupId);
			json.put("page_no", pageNum);
			// The request body carries the group id and the 1-based page number.
			new BaseTask(this, token, "photoList", json) {

				@Override
				protected void onPostExecute(String result) {
					// Both indicators stop whatever the outcome, since either gesture may have
					// started this request.
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								JSONArray days = jsonObject.optJSONArray("day_list");
								// A null or empty day_list returns without touching the list; on
								// page 1 this happens with no toast.
								if (days == null) {
									if(pageNum > 1){
										Toast.makeText(SealActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
										listView.setDataNull(true);
									}
									return;
								}
								
								if(days.length() == 0){
									if(pageNum > 1){
										Toast.makeText(SealActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
										listView.setDataNull(true);
									}
									return;
								}
								// Clearing only for page 1 lets refresh replace the list while
								// later pages append.
								if(pageNum == 1){
									sealList.clear();
								}
								
								// The adapter parses the day array into Seal items; a null result
								// leaves the list unchanged.
								if (adapter.JSONArrayToList(days) != null) {
									sealList.addAll(adapter.JSONArrayToList(days));
									adapter.notifyDataSetChanged();
								}
							} else {
								if (pageNum > 1) {
									pageNum--;
								}
								Toast.makeText(SealActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(SealActivity.this.TAG, "获取图记列表失败", e);
							e.printStackTrace();
						}

					} else if (pageNum > 1) {
						pageNum--;
					}
				}

			}.run();
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取图记列表失败", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getData();
		
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		getData();
	}

}
