/*
 * Shows the logged-in user's orders in a list and opens the detail screen for a tapped order. init
 * binds an adapter to orderList and then getData runs the "myOrderList" task; its callback parses
 * order_array into Order objects, appends them to that same list and notifies the adapter. Tapping
 * a row passes the order's guid to MyOrderdetailsActivity under the "id" extra.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Order;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.adapter.MyOrderAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private MyOrderAdapter adapter;
	/**
	 * Shared with the adapter; results are appended to it in place, so the adapter sees them after
	 * notifyDataSetChanged.
	 */
	private List<Order> orderList;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_myorder);
	}

	@Override
	public void init() {
		listView = (ListView) findViewById(R.id.listview);
		orderList = new ArrayList<Order>();
		adapter = new MyOrderAdapter(this, orderList);
		listView.setAdapter(adapter);
		// The empty view shows while orderList has no rows, both before the reply arrives and when
		// the reply holds no orders.
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		getData();
	}

	private void getData() {
		// With no stored login the token is null; the request is still sent, with no body.
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		String token = null;
		if (user != null) {
			token = user.getToken();
		}
		new BaseTask(this, token, "myOrderList", null) {

			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing code reads as -1, so only an explicit 0 is treated as success.
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc",
								"");
						if (error_code == 0) {
							JSONArray jsonArray = jsonObject.optJSONArray("order_array");
							if(jsonArray!=null){
								List<Order> orders = new ArrayList<Order>();
								for(int i=0;i<jsonArray.length();i++){
									// Entries that are not objects are skipped; missing fields
									// fall back to 0, 0.0 or an empty string.
									JSONObject orderJson = jsonArray.optJSONObject(i);
									if(orderJson!=null){
										Order order = new Order();
										order.setBuy_number(orderJson.optInt("buy_number",0));
										// The order guid is stored as the order id, which
										// onItemClick later passes on.
										order.setId(orderJson.optString("order_guid",""));
										order.setCreate_time(orderJson.optString("create_time",""));
										order.setPay_status(orderJson.optString("pay_status",""));
										order.setPrice(orderJson.optDouble("price",0.0));
										order.setTotal_price(orderJson.optDouble("total_price",0.0));
										order.setTitle(orderJson.optString("title",""));
										orders.add(order);
									}
								}
								orderList.addAll(orders);
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(MyOrderActivity.this, error_message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(MyOrderActivity.this.TAG, "获取我的订单列表失败", e);
						e.printStackTrace();
					}
				}
			}
		}.run();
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
		// Reads the tapped row's Order from the adapter backing the list.
		Order order = (Order) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, MyOrderdetailsActivity.class);
		intent.putExtra("id", order.getId());
		startActivity(intent);
	}

}
