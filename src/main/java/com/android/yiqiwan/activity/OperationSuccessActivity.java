package com.android.yiqiwan.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.atravel.activity.OrganizationalSuccessActivity;

/**
 * 操作成功, the later version's one success page: OrganizationalSuccessActivity with a "type".
 * Type 1, a play published: its group number, sharing, and closing to MainActivity's play slot.
 * Types 2 (an order evaluated) and 4 (an order paid with experience points): sharing the play,
 * and closing back to the caller with RESULT_OK, so that it reloads the order.
 */
public class OperationSuccessActivity extends OrganizationalSuccessActivity {
	private int type;

	@Override
	public void init() {
		super.init();
		// A missing extra counts as type 1.
		type = getIntent().getIntExtra("type", 1);
		if (type != 1) {
			// The result is set up front, so leaving by the close button or by Back both return
			// RESULT_OK.
			setResult(RESULT_OK);
			((TextView) findViewById(R.id.title)).setText(type == 2 ? R.string.operation_success_evaluated
					: R.string.operation_success_paid);
			((TextView) findViewById(R.id.text)).setText(type == 2 ? R.string.operation_success_evaluated_text
					: R.string.operation_success_paid_text);
			findViewById(R.id.easemob_group).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Type 1 keeps the parent's handling of the close button.
		if (type != 1 && v.getId() == R.id.shotdown) {
			finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (type != 1 && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
