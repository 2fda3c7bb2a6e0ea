/*
 * Shows who has signed up for one product. The product id arrives as the "productguid" intent
 * extra. getData posts it to the getJoinedPerson call for the logged-in user, and a zero response
 * code hands the raw reply to setData. setData turns each entry of order_array into a
 * CheckEnrollmentNumberModel, binds the list to a new adapter and attaches the empty view. Tapping
 * a row opens MyOrderdetailsActivity with that row's order guid, which relies on list holding the
 * same rows, in the same order, as the adapter.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.CheckEnrollmentNumberModel;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.adapter.CheckEnrollmentNumberAdapter;
import com.android.yiqiwan.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看报名人数
 */
public class CheckEnrollmentNumberActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView myListView;
	private CheckEnrollmentNumberAdapter adapter;
	private List<CheckEnrollmentNumberModel> list;
	private User user;
	private String productguid;// 产品ID

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_check_enrollment_number);

		// With no such extra this is null, and org.json's put then leaves the productGuid key out
		// of the request instead of sending a null value.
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

	/**
	 * 获取数据
	 */
	private void getData() {
		// Without a cached login nothing is requested, so the list stays empty and no adapter or
		// empty view is ever attached.
		if (user != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("productGuid", productguid);

				new BaseTask(this, user.getToken(), "getJoinedPerson", obj) {
					protected void onPostExecute(String result) {
						super.onPostExecute(result);

						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A reply lacking code reads as -1, so it is treated as a failure
								// and shows codeDesc, which is empty if absent.
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString("codeDesc", "");

								if (error_code == 0) {
									setData(result);
								} else {
									Toast.makeText(CheckEnrollmentNumberActivity.this, error_message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置数据
	 * @param result
	 */
	protected void setData(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			
			String product_title = obj.optString("product_title");// 产品标题
			// Defaults to -1 when absent; like the title, the same value is copied onto every row.
			int cost_money = obj.optInt("cost_money", -1);// 总金额
			String pay_type = obj.optString("pay_type");//支付类型
			
			// getJSONArray throws when order_array is missing, which jumps to the catch and leaves
			// the list view with no adapter.
			JSONArray array = obj.getJSONArray("order_array");// 参加活动的数组
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject arrayObj = array.getJSONObject(i);

				CheckEnrollmentNumberModel model = new CheckEnrollmentNumberModel();
				model.setSales_price(arrayObj.optString("sales_price"));// 销售价
				model.setBuyer_guid(arrayObj.optString("buyer_guid"));// 购买guid
				model.setBuyer_name(arrayObj.optString("buyer_name"));// 购买名字
				model.setOrder_guid(arrayObj.optString("order_guid"));// 订单guid
				model.setPackage_number(arrayObj.optString("package_number"));// 人数
				// When pay_type equals the payment string resource, the row shows its own price;
				// any other pay_type, such as an offline-payment label, is stored as the price
				// text itself.
				if (getResources().getString(R.string.payment).equals(pay_type)) {
					model.setPrice(arrayObj.optString("price"));
				} else {
					// 收益方式为线下支付
					model.setPrice(pay_type);
				}
				model.setPay_status(arrayObj.optString("pay_status"));
				
				model.setProduct_title(product_title);
				model.setCost_money(cost_money);
				list.add(model);
			}

			// setEmptyView is only reached after a successful parse, so the empty view appears
			// when order_array was present but had no entries.
			adapter = new CheckEnrollmentNumberAdapter(this, list);
			myListView.setAdapter(adapter);
			myListView.setEmptyView(findViewById(R.id.empty));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_check_enrollment_number_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyOrderdetailsActivity.class);
		intent.putExtra("id", list.get(position).getOrder_guid());
		startActivity(intent);
	}
}
