/*
 * Lists the logged-in user's shared travel notes. init wires a ListView to SunTravelsAdapter over
 * an empty list and calls getData, which sends getShineList with the user guid. On a reply with
 * code 0, the adapter's JsonArrayFormList turns shine_array into Travel items, which are added to
 * the shared list before a redraw. Other codes toast codeDesc. Tapping an entry opens
 * MyTravelActivity with that item's url and guid.
 */
package com.android.yiqiwan.personalcenter.activity.suntravels;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Travel;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.personalcenter.activity.MyTravelActivity;
import com.android.yiqiwan.personalcenter.adapter.SunTravelsAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒游记主界面 
 */
public class SunTravelsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * This is the same list object the adapter displays, so items added here show after
	 * notifyDataSetChanged.
	 */
	private List<Travel> list;
	private SunTravelsAdapter adapter;
	private ListView listview;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_sun_travels);
	}

	@Override
	public void init() {
		this.findViewById(R.id.back).setOnClickListener(this);
		list = new ArrayList<Travel>();
		listview = (ListView) findViewById(R.id.listview);
		adapter = new SunTravelsAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setEmptyView(findViewById(R.id.empty));
		listview.setOnItemClickListener(this);
		getData();
		
	}
	
	//获取数据
	private void getData() {
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		// With no cached login, no request is made and the list stays empty, so the empty view is
		// shown.
		if (user != null) {
			String token = user.getToken();
			String user_guid = user.getUserGuid();
			JSONObject jsonObject = new JSONObject();
			// If put fails, a warning is logged and the request is still sent with whatever the
			// object holds.
			try {
				jsonObject.put("user_guid", user_guid);
			} catch (JSONException e) {
				SmartLog.w(TAG, "获取晒游记列表失败", e);
				e.printStackTrace();
			}
			BaseTask task = new BaseTask(this, token, "getShineList", jsonObject) {

				protected void onPostExecute(String result) {
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A reply without a code counts as -1 and takes the toast branch.
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								// optJSONArray gives null when shine_array is missing or is not an
								// array. That value is passed unchanged to the adapter's
								// converter.
								JSONArray jsonArray = jsonObject.optJSONArray("shine_array");
								list.addAll(adapter.JsonArrayFormList(jsonArray));
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(SunTravelsActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(SunTravelsActivity.this.TAG, "获取我购买的服务列表失败", e);
							e.printStackTrace();
						}
					}
				};
			};
			task.run();
		}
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Travel travel = (Travel) parent.getItemAtPosition(position);
		Intent intent = new Intent(this,MyTravelActivity.class);
		// This screen passes the travel's own url and no type extra, unlike the sign-up list,
		// which builds a product page URL.
		intent.putExtra("url",travel.getUrl());
		intent.putExtra("shineguid",travel.getGuid());
		startActivity(intent);
	}
}
