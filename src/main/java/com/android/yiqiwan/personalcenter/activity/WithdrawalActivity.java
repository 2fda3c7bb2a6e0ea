/*
 * Collects an amount, a bank picked in another screen and the card holder's details. It checks
 * them in a fixed order, then sends them with the logged-in user's token as a "cashWithdrawal"
 * task. The usable balance arrives as an intent extra and caps the amount. The bank field is set
 * only in onActivityResult and the dialog field only in showSuccess. The dialog's button is
 * handled by the same onClick.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Bank;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现: an amount up to the usable cash ("cash_usable") to a bank card, whose bank is chosen in
 * ChooseBankActivity. A dialog tells of the success, and its button closes the screen with
 * RESULT_OK so that the balance reloads.
 */
public class WithdrawalActivity extends BaseActivity {

	/**
	 * Request code for ChooseBankActivity, matched again in onActivityResult.
	 */
	private static final int CHOOSE_BANK = 1;

	private double cash_usable;
	private Bank bank;
	private TextView tv_bank_info;
	private EditText et_cash;
	private EditText et_name;
	private EditText et_id_card;
	private EditText et_bank_card_number;
	private AlertDialog dialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_withdrawal);
	}

	@Override
	public void init() {
		// Defaults to 0 when the extra is missing, in which case every positive amount fails the
		// balance check.
		cash_usable = getIntent().getDoubleExtra("cash_usable", 0);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ly_bank_info).setOnClickListener(this);
		findViewById(R.id.confirm_withdrawal).setOnClickListener(this);
		((TextView) findViewById(R.id.cash_balance)).setText(cash_usable + "");
		tv_bank_info = (TextView) findViewById(R.id.bank_info);
		et_cash = (EditText) findViewById(R.id.num);
		et_name = (EditText) findViewById(R.id.name);
		et_id_card = (EditText) findViewById(R.id.id_card);
		et_bank_card_number = (EditText) findViewById(R.id.bank_card_number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ly_bank_info:
			Intent intent = new Intent(this, ChooseBankActivity.class);
			// Sends the current bank name to the chooser, or an empty string while none has been
			// picked.
			intent.putExtra("bankName", bank == null ? "" : bank.getBankName());
			startActivityForResult(intent, CHOOSE_BANK);
			break;
		case R.id.confirm_withdrawal:
			withdraw();
			break;
		// R.id.know belongs to the success dialog's layout, not this one; showSuccess registers
		// this activity as its listener, so dialog is set whenever this case runs.
		case R.id.know:
			dialog.dismiss();
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled chooser or a missing result leaves any earlier bank in place.
		if (requestCode == CHOOSE_BANK && resultCode == RESULT_OK && data != null) {
			bank = (Bank) data.getSerializableExtra("bank");
			tv_bank_info.setText(bank.getBankName());
		}
	}

	/**
	 * Checks the form, then sends the withdrawal.
	 */
	private void withdraw() {
		String cash = et_cash.getText().toString().trim();
		String name = et_name.getText().toString().trim();
		String id_card = et_id_card.getText().toString().trim();
		String card_number = et_bank_card_number.getText().toString().trim();
		// Checks run top to bottom and stop at the first failure, so only one toast shows. The
		// amount must be digits with at most two decimals: "12.5" and "12.50" pass, while "12.",
		// ".5" and "12.345" fail. "0.00" matches the pattern but fails the greater-than-zero test.
		if (TextUtils.isEmpty(cash)) {
			Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
		} else if (!cash.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(cash) <= 0) {
			Toast.makeText(this, "请输入正确的提现金额", Toast.LENGTH_SHORT).show();
		} else if (Double.parseDouble(cash) > cash_usable) {
			// Compares the parsed amount with the balance as doubles: with 100.0 usable, "100"
			// passes and "100.01" is refused.
			Toast.makeText(this, "提现金额不能超过可提现余额", Toast.LENGTH_SHORT).show();
		} else if (bank == null) {
			Toast.makeText(this, "请选择开户银行", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请填写持卡人姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(id_card)) {
			Toast.makeText(this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(card_number)) {
			Toast.makeText(this, "请填写银行卡号", Toast.LENGTH_SHORT).show();
		} else {
			// The cached login supplies both the user guid for the body and the token for the
			// task.
			User user = LocalCache.getInstance(this).getUserLoginInfo();
			try {
				JSONObject obj = new JSONObject();
				obj.put("user_guid", user.getUserGuid());
				// The amount is sent as the trimmed text, not the parsed number, so "12.50" goes
				// exactly as typed.
				obj.put("cash", cash);
				obj.put("bank_id", bank.getBankId());
				obj.put("bank_name", bank.getBankName());
				obj.put("real_name", name);
				obj.put("id_card", id_card);
				obj.put("bank_card_number", card_number);
				new BaseTask(this, user.getToken(), "cashWithdrawal", obj) {
					@Override
					protected void onPostExecute(String result) {
						// An empty result shows nothing, and the form stays as it was.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A missing or non-numeric code reads as -1 and counts as a
								// failure; the toast then shows codeDesc, which is empty if
								// absent.
								if (jsonObject.optInt("code", -1) == 0) {
									showSuccess();
								} else {
									Toast.makeText(WithdrawalActivity.this, jsonObject.optString("codeDesc", ""),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								SmartLog.w(TAG, "提现失败", e);
							}
						}
					}
				}.run();
			} catch (JSONException e) {
				SmartLog.w(TAG, "提现失败", e);
			}
		}
	}

	/**
	 * 提现成功对话框
	 */
	private void showSuccess() {
		// Sizes the dialog to four fifths of the screen width: 1080 pixels gives 864.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		dialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so the only way out is the button, which returns RESULT_OK.
		dialog.setCancelable(false);
		dialog.show();
		// Called after show(), because an AlertDialog builds its own layout when first shown, and
		// that layout would replace content set before.
		dialog.setContentView(R.layout.dialog_withdrawal_success);
		Window window = dialog.getWindow();
		window.setLayout(width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
		window.findViewById(R.id.know).setOnClickListener(this);
	}
}
