/*
 * Shows the logged-in user's shared travel notes and opens one in MyTravelActivity. init binds
 * SunTravelsAdapter to a list the activity owns and calls getData. When a login is cached, getData
 * sends "getShineList" with the user guid. On code 0, the adapter's JsonArrayFormList turns
 * shine_array into Travel items, which are appended to the list before the adapter is notified.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Travel;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.adapter.SunTravelsAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的晒游记
 *
 */
public class SunTravelsActivity extends  BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listview;
	private SunTravelsAdapter adapter;
	private List<Travel> list;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_sun_travels);
		
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		// The adapter holds this same list, so the reply's rows are added into it rather than into
		// a new list.
		list=new ArrayList<Travel>();
		listview=(ListView) findViewById(R.id.listview);
		adapter=new SunTravelsAdapter(this,list);
		listview.setAdapter(adapter);
		listview.setEmptyView(findViewById(R.id.empty));
		listview.setOnItemClickListener(this);
		getData();
	}

	private void getData() {
		String token;
		String user_guid;
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		// With no cached login no request is sent; the list stays empty and the empty view is
		// shown.
		if(user != null){
			token = user.getToken();
			user_guid= user.getUserGuid();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_guid", user_guid);
			} catch (JSONException e) {
				// A failed put is only logged, and the request below is still sent.
				SmartLog.w(TAG, "获取晒游记列表失败", e);
				e.printStackTrace();
			}
			new BaseTask(this,token, "getShineList", jsonObject) {
				protected void onPostExecute(String result) {
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing code counts as -1, a failure, so codeDesc is shown as a
							// toast.
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject
									.optString("codeDesc", "");
							if (error_code == 0) {
								// The conversion to Travel items is left to the adapter, and the
								// result is appended rather than replacing the existing rows.
								list.addAll(adapter.JsonArrayFormList(jsonObject.optJSONArray("shine_array")));
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(SunTravelsActivity.this, error_message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(SunTravelsActivity.this.TAG, "获取我的订单列表失败", e);
							e.printStackTrace();
						}
					}
				};

			}.run();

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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's Travel comes back from the adapter's data at that position.
		Travel travel = (Travel) parent.getItemAtPosition(position);
		Intent intent =new Intent(this,MyTravelActivity.class);
		// The address is taken from the item as the server gave it, not built from the guid.
		intent.putExtra("url", travel.getUrl());
		intent.putExtra("shineguid", travel.getGuid());
		startActivity(intent);
	}

	
}
