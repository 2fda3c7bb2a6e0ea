/*
 * Shows the sign-up form for one Play passed in the intent and submits it as an order. init fills
 * the views, and for a paid play (pay_type 0) it lists the play's packages with the first one
 * preselected. The quantity buttons and onItemClick keep count, index, oldposition and package_id
 * in step, and redraw the total as unit price times count. Both the pay and sign-up buttons end in
 * createOrder. It checks the contact fields and posts a submitOrder request through BaseTask. On
 * code 0 it opens the payment page for paid plays and the success page otherwise.
 */
package com.android.yiqiwan.paly.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.Price;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.adapter.SignupAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.ListViewUtil;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.util.Verification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名界面
 */
public class SignupActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Read once in init from the "play" extra; onClick and createOrder dereference it without a
	 * null check.
	 */
	private Play play;
	/**
	 * Number of places ordered, kept at 1 or more; it multiplies the unit price and is sent as
	 * package_number.
	 */
	private int count = 1;
	/**
	 * Backing list of the adapter; it is filled only for paid plays, and prices.get(index) is
	 * reached only when pay_type is 0.
	 */
	private List<Price> prices;
	private SignupAdapter adapter;
	private EditText et_name, et_tel, et_note;
	private LinearLayout ly_pay_way, ly_total, ly_packages;
	/**
	 * pay_type 0 marks a paid play. oldposition is the row last tapped, or -1 until a row is
	 * tapped on a paid play, and is sent as package_index. index picks the package whose price the
	 * quantity buttons use.
	 */
	private int pay_type, oldposition, index = 0;
	private TextView tv_pay, tv_buy_number, tv_total, tv_signup;
	/**
	 * Id of the chosen package; it starts as the first package's id and changes on each row tap.
	 */
	private String package_id;
	private ListView listview;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_signup);
	}

	@Override
	public void init() {
		play = (Play) getIntent().getSerializableExtra("play");
		findViewById(R.id.back).setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.name);
		et_tel = (EditText) findViewById(R.id.tel);
		String tel = LocalCache.getInstance(this).getUserLoginInfo().getTelphone();
		et_tel.setText(tel);
		et_note = (EditText) findViewById(R.id.note);
		ly_packages = (LinearLayout) findViewById(R.id.ly_packages);
		findViewById(R.id.add_buy_number).setOnClickListener(this);
		findViewById(R.id.reduce_buy_number).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		prices = new ArrayList<Price>();
		adapter = new SignupAdapter(this, prices);
		ListViewUtil.setListViewHeightBasedOnChildren(listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		tv_buy_number = (TextView) findViewById(R.id.buy_number);
		ly_pay_way = (LinearLayout) findViewById(R.id.ly_pay_way);
		ly_total = (LinearLayout) findViewById(R.id.ly_total);
		tv_total = (TextView) findViewById(R.id.total);
		tv_pay = (TextView) findViewById(R.id.pay);
		tv_pay.setOnClickListener(this);
		tv_signup = (TextView) findViewById(R.id.signup);
		tv_signup.setOnClickListener(this);

		if (play != null) {
			pay_type = play.getPay_type();
			// The first package is the default; a play without a package list sends no package id.
			package_id = play.getPackages() == null ? null : play.getPackages().get(0).getId();
			if (pay_type == 0) {// 付费
				// -1 means no row has been tapped yet. onItemClick then skips clearing a previous
				// row, and the preselected first package is cleared by its position-0 rule
				// instead.
				oldposition=-1;
				ly_packages.setVisibility(View.VISIBLE);
				ly_pay_way.setVisibility(View.VISIBLE);
				ly_total.setVisibility(View.VISIBLE);
				tv_pay.setVisibility(View.VISIBLE);
				tv_signup.setVisibility(View.GONE);
				// Shown as the total when the play has no package list; replaced below by the
				// first package's price otherwise.
				tv_total.setText(play.getPrice());
				if (play.getPackages() != null) {
					Price price = play.getPackages().get(0);
					tv_total.setText("¥ " + price.getPrice() + "元");
					price.setSelected(true);
					prices.addAll(play.getPackages());
					adapter.notifyDataSetChanged();
					// Measured again after the rows are added, since the earlier call in this
					// method measured an empty list.
					ListViewUtil.setListViewHeightBasedOnChildren(listview);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.signup:// 免费活动
			signup();
			break;
		case R.id.pay:// 付费活动
			pay();
			break;
		case R.id.reduce_buy_number:
			// The count never drops below 1; at 1 the tap does nothing.
			if (count > 1) {
				count--;
				tv_buy_number.setText(count + "");
				if (pay_type == 0) {
					Price price = prices.get(index);
					// Example: price "120" and count 2 give "¥ 240元". Integer.valueOf needs the
					// price to be a whole-number string.
					int total = Integer.valueOf(price.getPrice()) * count;
					tv_total.setText("¥ " + total + "元");
				}
			}
			break;
		case R.id.add_buy_number:
			// max_size -1 means no total limit. Otherwise the count may rise while it is below
			// buy_max_number, so it ends at buy_max_number.
			if (play.getMax_size() == -1) {// 不限总报名人数
				count++;
				tv_buy_number.setText(count + "");
			} else {
				if (count < play.getBuy_max_number()) {
					count++;
					tv_buy_number.setText(count + "");
				} else {
					Toast.makeText(this, "您已到达最大限购数量", Toast.LENGTH_SHORT).show();
				}
			}
			// The total is redrawn even after the limit toast, using the unchanged count.
			if (pay_type == 0) {
				Price price = prices.get(index);
				int total = Integer.valueOf(price.getPrice()) * count;
				tv_total.setText("¥ " + total + "元");
			}

			break;
		}
	}

	// 免费活动
	private void signup() {
		createOrder();
	}

	// 付费活动
	private void pay() {
		createOrder();
	}

	/**
	 * 报名
	 */
	private void createOrder() {
		String name = et_name.getText().toString().trim();
		String tel = et_tel.getText().toString().trim();
		String note = et_note.getText().toString().trim();
		// Checks run in order and only the first failure is toasted. Nothing is sent unless the
		// name and number are present and Verification.isPhone accepts the number.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(tel)) {
			Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Verification.isPhone(tel)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			String token = LocalCache.getInstance(this).getUserLoginInfo().getToken();
			String buyer_guid = LocalCache.getInstance(this).getUserLoginInfo().getUserGuid();
			// 提交订单接口
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("product_guid", play.getGuid());
				jsonObject.put("buyer_guid", buyer_guid);
				jsonObject.put("product_type", "1");
				jsonObject.put("package_id", package_id);
				jsonObject.put("package_index", oldposition);
				jsonObject.put("package_number", count);
				jsonObject.put("contact_name", name);
				jsonObject.put("contact_mobile", tel);
				if (!TextUtils.isEmpty(note)) {// 备注
					// The remark is sent under the contact_email key, and only when it is
					// non-empty.
					jsonObject.put("contact_email", note);
				}
				// A start date whose getTime is -1 sends no travel_date. Otherwise the date is
				// sent as yyyy-MM-dd in the device's default time zone.
				if (play.getStart_date().getTime() != -1) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date(play.getStart_date().getTime());
					jsonObject.put("travel_date", formatter.format(date));
				}
			} catch (JSONException e) {
				// A failed put is only logged; the request below is still sent with the fields
				// added so far.
				SmartLog.w(TAG, "创建订单失败", e);
				e.printStackTrace();
			}
			new BaseTask(this, token, "submitOrder", jsonObject) {
				@Override
				protected void onPostExecute(String result) {
					// A null result shows nothing to the user.
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing code reads as -1 and so counts as failure, which toasts
							// codeDesc.
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								if (pay_type == 0) {
									String order_guid = jsonObject.optString("order_guid", "");
									Intent intent = new Intent(SignupActivity.this, PayWebActivity.class);
									intent.putExtra("order_guid", order_guid);
									intent.putExtra("productguid", play.getGuid());
									startActivity(intent);
								} else {
									Intent intent = new Intent(SignupActivity.this, PaySuccessActivity.class);
									intent.putExtra("title", "报名成功");
									intent.putExtra("productguid", play.getGuid());
									startActivity(intent);
								}
							} else {
								Toast.makeText(SignupActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(TAG, "创建订单失败", e);
							e.printStackTrace();
						}
					}
				}
			}.run();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: init selects row 0 with oldposition -1. Tapping row 2 skips this block, the
		// next block clears row 0, row 2 is selected and oldposition becomes 2. Tapping row 1
		// afterwards clears rows 2 and 0.
		if (oldposition != -1 && oldposition != position) {
			Price price = (Price) parent.getItemAtPosition(oldposition);
			price.setSelected(false);
		}
		if (position != 0) {
			Price price = (Price) parent.getItemAtPosition(0);
			price.setSelected(false);
		}
		Price price = (Price) parent.getItemAtPosition(position);
		// The total uses the current count, so switching package keeps the chosen quantity.
		int total = Integer.valueOf(price.getPrice()) * count;
		tv_total.setText("¥ " + total + "元");
		price.setSelected(true);
		adapter.notifyDataSetChanged();
		ListViewUtil.setListViewHeightBasedOnChildren(listview);
		oldposition = position;
		// index lets the quantity buttons price by this package from now on.
		index = position;
		package_id = price.getId();
	}
}
