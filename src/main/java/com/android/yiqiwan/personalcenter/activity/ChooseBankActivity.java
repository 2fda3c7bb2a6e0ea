/*
 * Lets the user pick a bank and returns it to the caller. The currently chosen name comes in as
 * the "bankName" extra, and getData fetches getBankList with the login token and fills the rows.
 * Each Bank carries a selected flag that the adapter reads from the same list this activity holds.
 * oldposition remembers which row was marked while parsing. A tapped Bank is returned under the
 * "bank" extra with RESULT_OK, and the screen then closes.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Bank;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.adapter.ChooseBankAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行
 */
public class ChooseBankActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listview;
	private ChooseBankAdapter adapter;
	private List<Bank> list;
	/**
	 * Index of the bank whose name matched bankName; stays 0 when none matches.
	 */
	private int oldposition;
	private String bankName;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_choose_bank);
	}

	@Override
	public void init() {
		bankName = getIntent().getStringExtra("bankName");
		findViewById(R.id.back).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		list = new ArrayList<Bank>();
		// The adapter is bound to the empty list up front. The response later fills that same list
		// and calls notifyDataSetChanged rather than building a new adapter.
		adapter = new ChooseBankAdapter(this, list);
		listview.setAdapter(adapter);
		getData();
	}

	/**
	 * 获取银行列表
	 */
	private void getData() {
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null) {
			String token = user.getToken();
			new BaseTask(this, token, "getBankList", null) {

				protected void onPostExecute(String result) {
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");

							if (error_code == 0) {
								// optJSONArray yields null for a missing or non-array field, in
								// which case the list is left untouched.
								JSONArray jsonArray = jsonObject.optJSONArray("banks_array");
								if (jsonArray != null) {
									List<Bank> banks = new ArrayList<Bank>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject bankJson = jsonArray.optJSONObject(i);
										// Entries that are not JSON objects are skipped without
										// adding a row.
										if (bankJson != null) {
											Bank bank = new Bank();
											bank.setBankId(bankJson.optInt("bank_id", -1));
											String bank_name = bankJson.optString("bank_name", "");
											bank.setBankName(bank_name);
											// A row is marked only when its name equals the
											// passed-in bankName exactly.
											if (bankName.equals(bank_name)) {
												bank.setSelected(true);
												oldposition = i;
											} else {
												bank.setSelected(false);
											}
											banks.add(bank);
										}

									}
									list.addAll(banks);
									// With no match this marks the first bank selected; an empty
									// array marks none.
									if (!list.isEmpty()) {
										list.get(oldposition).setSelected(true);
									}
									adapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(ChooseBankActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(TAG, "获取银行列表失败", e);
							e.printStackTrace();
						}
					}
				}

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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bank bank = (Bank) parent.getItemAtPosition(position);
		bank.setSelected(true);
		// Clears the row that was marked while loading, then refreshes the adapter before the
		// result is set and the screen finishes.
		list.get(oldposition).setSelected(false);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.putExtra("bank", bank);
		setResult(RESULT_OK, intent);
		finish();
	}
}
