/*
 * Lists the people enrolled in one product. It reads the product guid from the launching intent,
 * calls getJoinedPerson with the cached login token, turns each entry of order_array into a
 * CheckEnrollmentNumberModel and shows them in a ListView. The same list backs both the adapter
 * and the click handler, so a tapped row's position picks the order whose guid goes to
 * MyOrderdetailsActivity. Nothing is requested when no login is cached.
 */
package com.android.yiqiwan.personalcenter.activity.playmanagement;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.CheckEnrollmentNumberModel;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.personalcenter.activity.order.MyOrderdetailsActivity;
import com.android.yiqiwan.personalcenter.adapter.CheckEnrollmentNumberAdapter;
import com.android.yiqiwan.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckEnrollmentNumberActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String productguid;
	private ListView myListView;
	private CheckEnrollmentNumberAdapter adapter;
	private List<CheckEnrollmentNumberModel> list;
	private User user;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_check_enrollment_number);
		// A missing extra leaves productguid null, and putting null into a JSONObject leaves
		// productGuid out of the request.
		productguid = getIntent().getStringExtra("productguid");
	}

	@Override
	public void init() {
		user = LocalCache.getInstance(this).getUserLoginInfo();
		findViewById(R.id.ll_check_enrollment_number_back).setOnClickListener(this);
		myListView = (ListView) findViewById(R.id.lv_check_enrollment_number_show);
		myListView.setOnItemClickListener(this);
		list = new ArrayList<CheckEnrollmentNumberModel>();
		getData();
	}

	private void getData() {
		// Without a cached login there is no token, so no request is made and the list stays
		// empty.
		if(user!=null){
		try {
			JSONObject object = new JSONObject();
			object.put("productGuid", productguid);
			BaseTask task = new BaseTask(this, user.getToken(), "getJoinedPerson", object) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							// Code 0 means success. A missing code reads as -1 and, like any other
							// nonzero code, shows codeDesc in a toast. Empty results and
							// unparsable JSON are dropped without any feedback.
							if (error_code == 0) {
								setData(result);
							} else {
								Toast.makeText(CheckEnrollmentNumberActivity.this, error_message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			};
			task.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

	protected void setData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String product_title = jsonObject.optString("product_title");
			// These product-level fields are copied into every row model, and cost_money defaults
			// to -1 when absent.
			int cost_money = jsonObject.optInt("cost_money", -1);
			String pay_type = jsonObject.optString("pay_type");
			// getJSONArray throws when order_array is missing, which skips the whole list. An
			// empty array adds no rows, and then no adapter or empty view is attached.
			JSONArray jsonArray = jsonObject.getJSONArray("order_array");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				CheckEnrollmentNumberModel model = new CheckEnrollmentNumberModel();
				model.setSales_price(object.optString("sales_price"));
				model.setBuyer_guid(object.optString("buyer_guid"));
				model.setBuyer_name(object.optString("buyer_name"));
				model.setOrder_guid(object.optString("order_guid"));
				model.setCreat_time(object.optString("create_time"));
				model.setPackage_number(object.optString("package_number"));
				// When pay_type matches the payment string resource, the row shows the order's own
				// price. Otherwise the pay_type text itself is placed in the price field.
				if (this.getResources().getString(R.string.payment).equals(pay_type)) {
					model.setPrice(object.optString("price"));
				} else {
					model.setPrice(pay_type);
				}
				model.setPay_status(object.optString("pay_status"));
				model.setOrder_status(object.optInt("order_status", -1));
				model.setProduct_title(product_title);
				model.setCost_money(cost_money);
				list.add(model);
				// The adapter is rebuilt over the shared list after each added row, so after the
				// loop it covers every entry.
				adapter = new CheckEnrollmentNumberAdapter(this, list);
				myListView.setAdapter(adapter);
				myListView.setEmptyView(findViewById(R.id.empty));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_check_enrollment_number_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyOrderdetailsActivity.class);
		// position indexes list directly, because the adapter was built over this same list in the
		// same order.
		intent.putExtra("order_guid", list.get(position).getOrder_guid());
		// 1.查看报名人数
		intent.putExtra("type", 1);
		startActivity(intent);
	}

}
