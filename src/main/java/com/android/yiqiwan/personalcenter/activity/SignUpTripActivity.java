/*
 * Lists the trips the logged-in user has joined and opens a product page for a tapped one. init
 * binds SignAdapter to a list the activity owns and calls getData. getData posts a
 * "getActivityList" request with operation "joined"; when the reply code is 0, setData parses
 * activity_array into models, appends them to that shared list and notifies the adapter. Item
 * clicks read the model back from the list and start MyTravelActivity with a page address built
 * from its guid.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.InitiatedTravelCallViewModel;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.adapter.SignAdapter;
import com.android.yiqiwan.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 玩伴 报名的行程
 *
 */
public class SignUpTripActivity extends  BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listview;
	private List<InitiatedTravelCallViewModel> list;
	private SignAdapter adapter;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_sign_up_trip);
		
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		 // The same list instance is handed to the adapter, so setData must add into it rather
		 // than assign a new list, or the adapter would never see the rows.
		 list =new ArrayList<InitiatedTravelCallViewModel>();
		 adapter =new SignAdapter(this, list);
		 listview=(ListView) findViewById(R.id.listview);
		 listview.setAdapter(adapter);
		 // The empty view is shown while the list has no rows: before the reply arrives, after a
		 // failed request, or when activity_array is empty.
		 listview.setEmptyView(findViewById(R.id.empty));
		 listview.setOnItemClickListener(this);
		 getData();
	}
	private void getData() {
		// Without a cached login both stay null; org.json drops a key put with a null value, so
		// buyer_guid is then left out and the task gets a null token.
		String token = null;
		String guid = null;
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null) {
		 token = user.getToken();
		 guid = user.getUserGuid();
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("operation", "joined");
			obj.put("buyer_guid", guid);
			
			(new BaseTask(this, token,"getActivityList",obj) {
		        @Override
		protected void onPostExecute(String result) {
			
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject =new JSONObject(result);
					// A reply without "code" defaults to -1 and is treated as a failure, showing
					// codeDesc or an empty toast.
					int error_code = jsonObject.optInt("code", -1);
					String error_message = jsonObject.optString("codeDesc", "");
					if (error_code == 0) {
						// The raw string is passed on, so setData parses the reply a second time.
						setData(result);
					} else {
						Toast.makeText(SignUpTripActivity.this, error_message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			
		}
	}).run();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	protected void setData(String result) {
		
		JSONObject json;
			
		try {
			 json =new JSONObject(result);
			 // getJSONArray and the getString calls below throw when a key is missing. Rows are
			 // only added after the loop, so one bad entry drops the whole batch.
			 JSONArray array = json.getJSONArray("activity_array");
			List<InitiatedTravelCallViewModel> models =new ArrayList<InitiatedTravelCallViewModel>();
			for(int i=0;i<array.length();i++){
				JSONObject arrayObj = array.getJSONObject(i);
				InitiatedTravelCallViewModel model =new InitiatedTravelCallViewModel();
				model.setGuid(arrayObj.getString("guid"));
				model.setTitle(arrayObj.getString("title"));
				model.setProgress(arrayObj.getString("progress"));
				model.setStart_date(arrayObj.getString("start_date_str"));
				model.setStop_date(arrayObj.getString("stop_date_str"));
				model.setMax_size(arrayObj.getString("max_size"));
				// pay_number is the only optional field here and becomes "" when absent.
				model.setPay_number(arrayObj.optString("pay_number",""));
				models.add(model);
			}
			// Rows are appended, not replaced; getData runs only from init, so the list starts
			// empty.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's model comes back through the adapter at the clicked position.
		InitiatedTravelCallViewModel model=(InitiatedTravelCallViewModel)parent.getItemAtPosition(position);
		Intent intent=new Intent(SignUpTripActivity.this,MyTravelActivity.class);
		String productguid=model.getGuid();
		// Uri.encode escapes the guid, so characters such as & or spaces cannot break the query
		// string.
		String url="https://api.tripapp.example/wx/product-details?productGuid="+Uri.encode(productguid);
		intent.putExtra("url", url);
		intent.putExtra("productguid", productguid);
		startActivity(intent);
		
	}

}
