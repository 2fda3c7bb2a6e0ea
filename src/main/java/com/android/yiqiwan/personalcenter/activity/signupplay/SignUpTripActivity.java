/*
 * Shows the trips the logged-in user has joined as a list. init sets up an empty list shown
 * through SignAdapter, then getData sends a getActivityList request with operation "joined" and
 * the user's guid. When the reply's code is 0, setData parses it into InitiatedTravelCallViewModel
 * rows, adds them to the shared list and has the adapter redraw. Any other code shows codeDesc as
 * a toast. Tapping a row opens MyTravelActivity with a product-details page URL built from that
 * row's guid.
 */
package com.android.yiqiwan.personalcenter.activity.signupplay;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.InitiatedTravelCallViewModel;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.personalcenter.activity.MyTravelActivity;
import com.android.yiqiwan.personalcenter.adapter.SignAdapter;
import com.android.yiqiwan.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名行程
 */
public class SignUpTripActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * This is the same list object handed to SignAdapter, so rows added here appear once
	 * notifyDataSetChanged is called.
	 */
	private List<InitiatedTravelCallViewModel> list;
	private SignAdapter adapter;
	private ListView listview;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_sign_up_trip);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		list = new ArrayList<InitiatedTravelCallViewModel>();
		adapter = new SignAdapter(this, list);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		// While the list has no rows, the empty view is shown in its place.
		listview.setEmptyView(findViewById(R.id.empty));
		listview.setOnItemClickListener(this);

		getData();
	}

	private void getData() {
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		// Both stay null when no login is cached, and the request is still sent. org.json's put
		// drops a key whose value is null, so buyer_guid is then left out of the body.
		String token = null, guid = null;
		if (user != null) {
			token = user.getToken();
			guid = user.getUserGuid();
		}
		try {
			// 获取参数
			JSONObject obj = new JSONObject();
			obj.put("operation", "joined");
			obj.put("buyer_guid", guid);
			BaseTask task = new BaseTask(this, token, "getActivityList", obj) {
				protected void onPostExecute(String result) {
					// A null or empty result is ignored without any message.
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A reply without a code defaults to -1 and is treated as a failure.
							// It toasts codeDesc, which is empty when absent.
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								setData(result);
							} else {
								Toast.makeText(SignUpTripActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
			};
			task.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setData(String result) {

		try {
			JSONObject jsonobject = new JSONObject(result);
			// getJSONArray and getString throw when a key is missing, which aborts the whole
			// parse. Only pay_number may be absent, in which case it becomes an empty string.
			JSONArray array = jsonobject.getJSONArray("activity_array");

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
			// Rows are added only after every item has parsed, so one bad item leaves the list
			// exactly as it was.
			list.addAll(models);
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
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
		// The cast assumes the adapter returns the row's InitiatedTravelCallViewModel for this
		// position.
		InitiatedTravelCallViewModel model = (InitiatedTravelCallViewModel) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, MyTravelActivity.class);
			String productguid = model.getGuid();
			String url = "https://api.travel.example/wx/product-details?productGuid=" + productguid;

			// Besides the page URL, type 1 and shineguid pass the product guid on to
			// MyTravelActivity.
			intent.putExtra("url", url);
			intent.putExtra("type", 1);
			intent.putExtra("shineguid", productguid);
			this.startActivity(intent);
	}
}
