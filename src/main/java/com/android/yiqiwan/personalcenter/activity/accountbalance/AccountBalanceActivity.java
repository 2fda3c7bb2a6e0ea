/*
 * Shows the user's total and withdrawable balance with the list of cash operations, and lets them
 * start a withdrawal or open an explanatory dialog. init binds views and calls getData, which
 * sends the logged-in user's guid and token to getCashOperationList; on code 0 setData fills both
 * amounts, enables or disables the withdrawal button by cash_usable, and replaces the operation
 * list. A RESULT_OK return from WithdrawalActivity runs getData again, so the figures refresh
 * after a withdrawal. With no logged-in user no request is sent.
 */
package com.android.yiqiwan.personalcenter.activity.accountbalance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.AccountBalanceWater;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.personalcenter.activity.WithdrawalActivity;
import com.android.yiqiwan.personalcenter.adapter.AccountBalancerAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 账户余额界面 */
public class AccountBalanceActivity extends BaseActivity {

	/** 提现 */
	private TextView tv_withdrawal;
	/** 总余额 */
	private TextView tv_overall_balance;
	/** 可提现余额 */
	private TextView tv_cash_balances;
	/** 账户流水 */
	private ListView listview;
	/**
	 * Shared with the adapter; setData swaps its contents in place.
	 */
	private List<AccountBalanceWater> list;
	private AccountBalancerAdapter adapter;
	/** 可提现余额 */
	private double cash_usable;
	/** 中间的提示信息 */
	private AlertDialog dialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_account_balance);
	}

	@Override
	public void init() {
		// Every click routes to onClick in this activity, including the dialog's know button.
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.account_information).setOnClickListener(this);
		tv_withdrawal = (TextView) findViewById(R.id.withdrawal);
		tv_overall_balance = (TextView) findViewById(R.id.overall_balance);
		tv_cash_balances = (TextView) findViewById(R.id.cash_balances);
		listview = (ListView) findViewById(R.id.listview);
		list = new ArrayList<AccountBalanceWater>();
		adapter = new AccountBalancerAdapter(this, list);
		listview.setAdapter(adapter);
		getData();
	}

	/** 获取余额信息 */
	private void getData() {
		// Without a logged-in user nothing is requested and the screen keeps its empty views.
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null) {
			String token = user.getToken();
			String user_guid = user.getUserGuid();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_guid", user_guid);
			} catch (JSONException e) {
				// A failure to build the body is only logged; the request still goes out with
				// whatever was put.
				SmartLog.w(TAG, "获取账户余额失败", e);
			}
			BaseTask task = new BaseTask(this, token, "getCashOperationList",
					jsonObject) {

				@Override
				protected void onPostExecute(String result) {
					if (!TextUtils.isEmpty(result)) {

						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing code counts as -1, so such a response is toasted as an
							// error rather than parsed.
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString(
									"codeDesc", "");
							if (error_code == 0) {
								// setData parses the same raw string again rather than reusing
								// this jsonObject.
								setData(result);
							} else {
								Toast.makeText(AccountBalanceActivity.this,
										error_message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							SmartLog.w(AccountBalanceActivity.this.TAG, "获取账户余额失败", e);
							e.printStackTrace();
						}

					}
				}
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
		case R.id.withdrawal:
			Intent intent = new Intent(this, WithdrawalActivity.class);
			// The cash_usable last set by setData is passed as a double extra; request code 0 is
			// what onActivityResult checks before reloading.
			intent.putExtra("cash_usable", cash_usable);
			startActivityForResult(intent, 0);
			break;
		case R.id.account_information:
			accountInformation();
			break;
		// The dialog's know button shares this listener; dialog is assigned in accountInformation,
		// which creates that button, before this case can run.
		case R.id.know:
			dialog.dismiss();
			break;
		}

	}

	/** 账户信息 */
	private void accountInformation() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// The dialog below is sized to four fifths of the display width, e.g. 1080 pixels gives
		// 864.
		int width = display.getWidth();
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(R.layout.dialog_account_balance_tip);
		Window window = dialog.getWindow();
		window.setLayout(width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
		window.findViewById(R.id.know).setOnClickListener(this);
	}

	private void setData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Missing amounts default to -1, which the screen shows as -1.0, and since -1 is not
			// above 0 the withdrawal button is left inactive.
			double overall_balance = jsonObject.optDouble("cash", -1);
			cash_usable = jsonObject.optDouble("cash_usable", -1);
			// Amounts are shown by plain double-to-string concatenation, e.g. 12.5 shows 12.5 and
			// 10 shows 10.0, with no currency formatting.
			tv_overall_balance.setText(overall_balance + "");
			tv_cash_balances.setText(cash_usable + "");
			// The withdrawal click listener is attached only when there is a positive balance,
			// and removed again when a later refresh shows none.
			if (cash_usable > 0) {
				tv_withdrawal.setSelected(true);
				tv_withdrawal.setOnClickListener(this);
			} else {
				tv_withdrawal.setSelected(false);
				tv_withdrawal.setOnClickListener(null);
			}
			JSONArray jsonArray = jsonObject
					.optJSONArray("cash_operation_array");
			List<AccountBalanceWater> aWaters;
			// A missing cash_operation_array leaves the previous rows untouched; a present but
			// empty one clears them.
			if (jsonArray != null) {
				aWaters = new ArrayList<AccountBalanceWater>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject operationJson = jsonArray.optJSONObject(i);
					// Entries that are not objects are skipped, and missing fields become empty
					// strings.
					if (operationJson != null) {
						AccountBalanceWater aWater = new AccountBalanceWater();
						aWater.setId(operationJson.optString("id", ""));
						aWater.setDescription(operationJson.optString(
								"operation_description", ""));
						aWater.setTime(operationJson.optString(
								"operation_time_str", ""));
						aWater.setValue(operationJson.optString("value", ""));
						aWaters.add(aWater);
					}
				}
				list.clear();
				list.addAll(aWaters);
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取账户余额失败", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the withdrawal screen reloads; a cancelled one keeps the
		// current figures.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				getData();
			}
		}
	}
}
