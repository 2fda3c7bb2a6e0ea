/*
 * Loads one order by the guid received in the "id" extra and fills the detail views from the
 * "getOrder" reply. init binds the views and calls getData, whose callback hands a zero-code reply
 * to setData. setData also stores product_guid, which the pay button needs, so until such a reply
 * is applied tapping pay does nothing. Unpaid orders reveal the hint, payment options and footer,
 * and paid ones reveal the payment time.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.activity.PayWebActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderdetailsActivity extends BaseActivity {

	private TextView tv_status;// 支付的状态
	private TextView tv_name;// 姓名
	private TextView tv_tel;// 电话
	private TextView tv_note;
	private TextView tv_title;// 标题
	private TextView tv_date;// 日期
	private TextView tv_price;// 单价
	private TextView tv_number;// 数量
	private TextView tv_total;// 合计
	private TextView tv_order_time;// 下单时间
	private TextView tv_order_num;// 订单号
	private TextView tv_pay_time;
	private TextView tv_pay_total;

	/**
	 * Guid from the launching intent; sent to getOrder and forwarded to the payment screen.
	 */
	private String order_guid;
	/**
	 * Set from the getOrder reply; null or empty until then, which keeps the pay button inactive.
	 */
	private String productguid;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_myorder_details);

	}

	@Override
	public void init() {
		order_guid = getIntent().getStringExtra("id");
		findViewById(R.id.back).setOnClickListener(this);

		tv_status = (TextView) findViewById(R.id.status);
		tv_name = (TextView) findViewById(R.id.name);
		tv_tel = (TextView) findViewById(R.id.tel);
		tv_note = (TextView) findViewById(R.id.note);
		tv_title = (TextView) findViewById(R.id.title);
		tv_date = (TextView) findViewById(R.id.date);
		tv_price = (TextView) findViewById(R.id.price);
		tv_number = (TextView) findViewById(R.id.number);
		tv_total = (TextView) findViewById(R.id.total);
		tv_order_time = (TextView) findViewById(R.id.order_time);
		tv_order_num = (TextView) findViewById(R.id.order_num);
		tv_pay_time = (TextView) findViewById(R.id.pay_time);
		tv_pay_total = (TextView) findViewById(R.id.total_price);
		findViewById(R.id.pay).setOnClickListener(this);
		getData();
	}

	private void getData() {
		User user = LocalCache.getInstance(MyOrderdetailsActivity.this)
				.getUserLoginInfo();
		String token = null;
		if (user != null) {
			token = user.getToken();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// If the extra was absent, order_guid is null and put removes the key, so the request
			// carries an empty object.
			jsonObject.put("order_guid", order_guid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		new BaseTask(MyOrderdetailsActivity.this, token, "getOrder", jsonObject) {

			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc",
								"");
						if (error_code == 0) {
							setData(result);
						} else {
							Toast.makeText(MyOrderdetailsActivity.this,
									error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(MyOrderdetailsActivity.this.TAG, "获取订单详情失败", e);
						e.printStackTrace();
					}
				}
			}
		}.run();

	}

	/**
	 * The caller has already parsed result, and every field read uses opt with a default, so
	 * missing fields yield defaults rather than exceptions.
	 */
	private void setData(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);

		productguid = jsonObject.optString("product_guid", "");
		String pay_status = jsonObject.optString("pay_status", "");
		String name = jsonObject.optString("contact_name", "");
		String tel = jsonObject.optString("contact_mobile", "");
		// contact_email is what the note view displays.
		String note = jsonObject.optString("contact_email", "");
		String title = jsonObject.optString("title", "");
		String date = jsonObject.optString("activity_date", "");

		JSONArray jsonArray = jsonObject.optJSONArray("package_array");
		// The loop keeps overwriting price and number, so the last non-null package wins: packages
		// of 100 ×1 and 80 ×2 display "¥ 80.0" and "x2.0"; number is a double, hence the ".0".
		double price = 0, number = 0;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject packageJson = jsonArray.optJSONObject(i);
				if (packageJson != null) {
					price = packageJson.optDouble("price", 0);
					number = packageJson.optDouble("number", 0);
				}
			}
		}
		// The total comes from the order itself, not from price times number.
		double total_price = jsonObject.optDouble("total_price", 0);

		String order_time = jsonObject.optString("order_date", "");
		String order_num = jsonObject.optString("order_guid", "");
		String pay_time = jsonObject.optString("order_pay_date", "");

		// An empty status leaves every view untouched, not just the status label.
		if (!TextUtils.isEmpty(pay_status)) {
			// The status is compared as an exact string; for any other value these three views
			// keep the visibility the layout gives them.
			if (pay_status.equals("未支付")) {
				findViewById(R.id.no_pay_hint)
						.setVisibility(View.VISIBLE);

				findViewById(R.id.ly_pay_way).setVisibility(
						View.VISIBLE);

				findViewById(R.id.rl_foot).setVisibility(View.VISIBLE);
			}
			// Three text colours: one for the unpaid status, one for paid, and one for any other
			// value.
			if (pay_status.equals("未支付")) {
				tv_status.setTextColor(Color.parseColor("#FF5967"));
			} else if (pay_status.equals("已支付")) {
				tv_status.setTextColor(Color.parseColor("#50E3C2"));

				// Only paid orders make the payment-time view visible, though its text is set
				// below for every status.
				findViewById(R.id.pay_time).setVisibility(View.VISIBLE);
			} else {
				tv_status.setTextColor(Color.parseColor("#9B9B9B"));
			}

			tv_status.setText(pay_status);
			tv_name.setText(name);
			tv_tel.setText(tel);
			tv_note.setText(note);
			tv_title.setText(title);
			tv_date.setText(date);
			tv_price.setText("¥ " + price);
			tv_number.setText("x" + number);
			tv_total.setText("¥ " + total_price);
			tv_order_time.setText("下单时间：" + order_time);
			tv_order_num.setText("订单号：" + order_num);
			tv_pay_time.setText("成交时间：" + pay_time);
			tv_pay_total.setText("¥ " + total_price);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.pay:
			// productguid stays unset until a reply has been applied, so an early tap is ignored.
			if (!TextUtils.isEmpty(productguid)) {

				Intent intent = new Intent(this, PayWebActivity.class);
				intent.putExtra("order_guid", order_guid);
				intent.putExtra("productguid", productguid);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
