package com.android.yiqiwan.personalcenter.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.InitiatedTravelCallViewModel;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.activity.TravelDetailsActivity;
import com.android.yiqiwan.personalcenter.adapter.SignAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of InitiatedTravelActivity: the trips I published ("召集"). A row opens the play's
 * details for request code 2, which can be edited while it has not ended and deleted while nobody
 * has paid for it; "type" 2 there shows the sign-ups. The later version's page passes a status
 * (1 online, 2 offline), sent with the request and handed on to its own details.
 */
public class InitiatedTravelCallView implements AdapterView.OnItemClickListener {
	private Activity activity;
	/** TravelDetailsActivity's "type": 1 my live plays, 2 my trips. */
	private int type;
	private int status;
	private View view;
	private List<InitiatedTravelCallViewModel> list;
	private SignAdapter adapter;

	public InitiatedTravelCallView(Activity activity) {
		// Type 2 is my trips, and status 0 means no status filter.
		this(activity, 2, 0);
	}

	public InitiatedTravelCallView(Activity activity, int status) {
		this(activity, 2, status);
	}

	/**
	 * Type 1 lists live plays. Loading starts here, so the view fills itself once the reply
	 * arrives.
	 */
	InitiatedTravelCallView(Activity activity, int type, int status) {
		this.activity = activity;
		this.type = type;
		this.status = status;
		view = LayoutInflater.from(activity).inflate(R.layout.view_initiated_travel_live, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_view_initiated_travel_live_show);
		list = new ArrayList<InitiatedTravelCallViewModel>();
		adapter = new SignAdapter(activity, list);
		listView.setAdapter(adapter);
		// The no-data image shows while the list is empty, which includes the time before the
		// first reply.
		listView.setEmptyView(view.findViewById(R.id.img_view_initiated_travel_live_nodata));
		listView.setOnItemClickListener(this);
		getData();
	}

	public View getView() {
		return view;
	}

	/**
	 * The play at position was deleted in its details: its row goes. A position outside the list
	 * reloads the whole list instead.
	 */
	public void refreshData(int position) {
		// Removing the row in place avoids a new request and keeps the list where it is.
		if (position >= 0 && position < list.size()) {
			list.remove(position);
			adapter.notifyDataSetChanged();
		} else {
			getData();
		}
	}

	private void getData() {
		User user = LocalCache.getInstance(activity).getUserLoginInfo();
		// Without a logged-in user nothing is requested, and the list stays empty.
		if (user == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("operation", "organized");
			// Sends joinable 0 for type 1 and 1 for any other type.
			obj.put("joinable", type == 1 ? 0 : 1);
			// Status 0 means no filter, so the key is left out.
			if (status != 0) {
				obj.put("status", status);
			}
			new BaseTask(activity, user.getToken(), "getActivityList", obj) {
				@Override
				protected void onPostExecute(String result) {
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.optInt("code", -1) == 0) {
								setData(jsonObject.getJSONArray("activity_array"));
							} else {
								Toast.makeText(activity, jsonObject.optString("codeDesc", ""), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w("InitiatedTravelCallView", "获取发起的活动失败", e);
						}
					}
				}
			}.run();
		} catch (JSONException e) {
			SmartLog.w("InitiatedTravelCallView", "获取发起的活动失败", e);
		}
	}

	/**
	 * Rows are built into a separate list first. If a required key is missing, getString throws
	 * and the shown list stays unchanged. pay_number is optional and defaults to "".
	 */
	private void setData(JSONArray array) throws JSONException {
		List<InitiatedTravelCallViewModel> models = new ArrayList<InitiatedTravelCallViewModel>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject arrayObj = array.getJSONObject(i);
			InitiatedTravelCallViewModel model = new InitiatedTravelCallViewModel();
			model.setGuid(arrayObj.getString("guid"));
			model.setTitle(arrayObj.getString("title"));
			model.setProgress(arrayObj.getString("progress"));
			model.setStart_date(arrayObj.getString("start_date_str"));
			model.setStop_date(arrayObj.getString("stop_date_str"));
			model.setMax_size(arrayObj.getString("max_size"));
			model.setPay_number(arrayObj.optString("pay_number", ""));
			models.add(model);
		}
		list.clear();
		list.addAll(models);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InitiatedTravelCallViewModel model = list.get(position);
		// The later version's pages open its details, which take the play offline or online.
		Intent intent = new Intent(activity, status == 0 ? TravelDetailsActivity.class
				: com.android.yiqiwan.personalcenter.activity.playmanagement.TravelDetailsActivity.class);
		intent.putExtra("guid", model.getGuid());
		// Editable unless progress equals the "end" string resource, so the server's progress text
		// must match that resource exactly.
		intent.putExtra("edit", !activity.getString(R.string.end).equals(model.getProgress()));
		// Deletable only when pay_number is exactly "0"; the default "" counts as not deletable.
		intent.putExtra("number", "0".equals(model.getPay_number()));
		intent.putExtra("type", type);
		// The position is handed on so that refreshData can later be told which row to drop.
		intent.putExtra("position", position);
		intent.putExtra("status", status);
		activity.startActivityForResult(intent, 2);
	}
}
