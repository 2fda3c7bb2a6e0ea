/*
 * Shows the logged-in user's total and usable cash and a list of cash operations, loaded by the
 * "getCashOperationList" request. init wires the views and calls getData, whose BaseTask callback
 * hands a successful reply to setData to fill the text views and the list. setData also decides
 * whether the withdrawal button responds, and it stores the usable amount that is passed to
 * WithdrawalActivity. A RESULT_OK from that screen triggers another getData. A help dialog opened
 * from the account information button is closed by its own know button through the same onClick.
 */
package com.android.yiqiwan.personalcenter.activity;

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
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.adapter.AccountBalancerAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额
 * 
 * @ClassName: AccountBalanceActivity
 */
public class AccountBalanceActivity extends BaseActivity
{
	/** 整体余额 */
	private TextView tv_overall_balance;
	/** 现金余额 */
	private TextView tv_cash_balances;
	/** 提现 */
	private TextView tv_withdrawal;

	/** 流水列表 */
	private ListView listview;
	private List<AccountBalanceWater> list;
	private AccountBalancerAdapter adapter;

	private AlertDialog dialog;
	/** 标记可用余额，用于传递给提现界面判断是否有效 */
	private double cash_usable;

	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_account_balance);
	}

	@Override
	public void init()
	{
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

	private void getData()
	{
		// Without a logged-in user no request is sent, and the screen keeps its empty values.
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null)
		{
			String token = user.getToken();
			String user_guid = user.getUserGuid();
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("user_guid", user_guid);
			}
			catch (JSONException e)
			{
				SmartLog.w(TAG, "获取账户余额失败", e);
			}
			new BaseTask(this, token, "getCashOperationList", obj)
			{
				@Override
				protected void onPostExecute(String result)
				{
					if (!TextUtils.isEmpty(result))
					{
						try
						{
							JSONObject object = new JSONObject(result);
							int error_code = object.optInt("code", -1);
							String error_message = object.optString("codeDesc", "");
							// Only code 0 reaches setData, which parses the whole reply again; a
							// missing code counts as -1.
							if (error_code == 0)
							{
								setData(result);
							}
							else
							{
								// A failure shows the server's codeDesc; an empty reply shows
								// nothing.
								Toast.makeText(AccountBalanceActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							SmartLog.w(AccountBalanceActivity.this.TAG, "获取账户余额失败", e);
							e.printStackTrace();
						}
					}
				}
			}.run();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		// This case runs only while setData has the listener attached, that is, after a load whose
		// usable cash was above 0.
		case R.id.withdrawal:
			Intent intent = new Intent(this,WithdrawalActivity.class);
			intent.putExtra("cash_usable", cash_usable);
			// Request code 0 is the code onActivityResult checks before it reloads.
			startActivityForResult(intent, 0);
			break;
		case R.id.account_information:
			accountInformation();
			break;
		// The know button exists only in the dialog built by accountInformation, so dialog is
		// already set when this runs.
		case R.id.know:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 账户余额说明对话框
	 */
	private void accountInformation()
	{
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		// Each call builds a new dialog and replaces the one held in the field.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// setContentView comes after show(), so this layout replaces the content the AlertDialog
		// installs when it is first shown.
		dialog.setContentView(R.layout.dialog_account_balance_tip);
		Window window = dialog.getWindow();
		// The width is four fifths of the display: 1080 px gives 864 px, and integer division
		// drops any fraction.
		window.setLayout(width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
		window.findViewById(R.id.know).setOnClickListener(this);
	}

	private void setData(String result)
	{
		try
		{
			JSONObject object = new JSONObject(result);
			// Missing amounts default to -1. The doubles are turned into text by string
			// concatenation, so 100 shows as "100.0".
			double overall_balance = object.optDouble("cash", -1);
			cash_usable = object.optDouble("cash_usable", -1);
			tv_overall_balance.setText(overall_balance + "");
			tv_cash_balances.setText(cash_usable + "");
			// The withdrawal listener is attached only when usable cash is positive, and removed
			// when a later load gives zero.
			if (cash_usable > 0)
			{
				tv_withdrawal.setSelected(true);
				tv_withdrawal.setOnClickListener(this);
			}
			else
			{
				tv_withdrawal.setSelected(false);
				tv_withdrawal.setOnClickListener(null);
			}
			JSONArray jsonArray = object.optJSONArray("cash_operation_array");
			// A reply without cash_operation_array leaves the old rows in place. Entries that are
			// not JSON objects are skipped, and missing fields become empty strings.
			if (jsonArray != null)
			{
				List<AccountBalanceWater> aWaters = new ArrayList<AccountBalanceWater>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonItem = jsonArray.optJSONObject(i);
					if (jsonItem != null)
					{
						AccountBalanceWater aWater = new AccountBalanceWater();
						aWater.setId(jsonItem.optString("id", ""));// 流水id
						aWater.setDescription(jsonItem.optString("operation_description", ""));// 流水description
						aWater.setTime(jsonItem.optString("operation_time_str", ""));
						aWater.setValue(jsonItem.optString("value", ""));
						aWaters.add(aWater);
					}
				}
				// 重新加载时替换旧的流水
				list.clear();
				list.addAll(aWaters);
				adapter.notifyDataSetChanged();
			}

		}
		catch (JSONException e)
		{
			SmartLog.w(TAG, "获取账户余额失败", e);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A successful withdrawal reloads the balances and the operation list.
		if (resultCode == Activity.RESULT_OK&&requestCode == 0){
			getData();
		}
		
	};
}
