/*
 * Lets the user pick a bank from the server's list and returns it to the caller. init reads the
 * currently chosen bankName from the launching intent and calls getData, which requests
 * getBankList with the user's token, builds Bank objects, marks the one whose name matches and
 * records its index in oldposition. Tapping a row marks that bank, unmarks the one at oldposition,
 * and finishes with the Bank in the bank extra under RESULT_OK; back finishes without a result.
 */
package com.android.yiqiwan.personalcenter.activity.accountbalance;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Bank;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.personalcenter.adapter.ChooseBankAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 选择银行 */
public class ChooseBankActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listview;
	private ChooseBankAdapter adapter;
	private List<Bank> list;
	private String bankName;
	/**
	 * Index of the preselected bank; it stays 0 when no name matched.
	 */
	private int oldposition;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_choose_bank);
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		// bankName has to be present, because the loop below calls equals on it for every bank.
		bankName = intent.getStringExtra("bankName");
		findViewById(R.id.back).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		list = new ArrayList<Bank>();
		adapter = new ChooseBankAdapter(this, list);
		listview.setAdapter(adapter);
		getData();
	}

	/** 获取数据 */
	private void getData() {
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null) {
			String token = user.getToken();
			// No request body is sent; only the token identifies the user.
			BaseTask task = new BaseTask(this, token, "getBankList", null) {

				@Override
				protected void onPostExecute(String result) {
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString(
									"codeDesc", "");
							if (error_code == 0) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("banks_array");
								if (jsonArray != null) {
									List<Bank> banks = new ArrayList<Bank>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject bankJson = jsonArray
												.optJSONObject(i);
										if (bankJson != null) {
											Bank bank = new Bank();
											bank.setBankId(bankJson.optInt(
													"bank_id", -1));
											String bank_name = bankJson
													.optString("bank_name", "");
											bank.setBankName(bank_name);
											// Names must match exactly; if several banks share the
											// name, oldposition ends on the last of them.
											if (bankName.equals(bank_name)) {
												bank.setSelected(true);
												oldposition = i;
											} else {
												bank.setSelected(false);
											}
											banks.add(bank);
										}
									}
									// Appended rather than swapped in; getData runs only from
									// init, so the list starts empty.
									list.addAll(banks);
									// With no match, it marks the first bank as selected; an empty
									// banks_array marks nothing.
									if (!list.isEmpty()) {
										list.get(oldposition).setSelected(true);
									}
									adapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(ChooseBankActivity.this,
										error_message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							SmartLog.w(ChooseBankActivity.this.TAG, "获取银行列表失败", e);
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
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bank bank = (Bank) parent.getItemAtPosition(position);
		bank.setSelected(true);
		list.get(oldposition).setSelected(false);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		// The chosen Bank goes back as the bank extra with RESULT_OK, and the activity closes at
		// once.
		intent.putExtra("bank", bank);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
