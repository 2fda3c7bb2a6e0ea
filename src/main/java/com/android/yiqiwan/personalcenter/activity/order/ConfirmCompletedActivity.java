package com.android.yiqiwan.personalcenter.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.general.data.entity.Order;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;

/**
 * 确认完成: shown once the buyer has confirmed that the host received them (orderConfirm). It
 * shows the order and offers its evaluation, and always returns RESULT_OK, so that the caller
 * reloads the order; an evaluation sent from here closes it too.
 */
public class ConfirmCompletedActivity extends BaseActivity {
	private Order order;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_confirm_completed);
	}

	@Override
	public void init() {
		order = (Order) getIntent().getSerializableExtra("order");
		// Set first, so every way out of this screen, back or evaluation, reports RESULT_OK and
		// the caller reloads the order.
		setResult(RESULT_OK);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.evaluation).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(order.getTitle());
		// The owner may be absent; the player name then keeps the layout's own text.
		if (order.getOwner() != null) {
			((TextView) findViewById(R.id.player_name)).setText(order.getOwner().getNickName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.evaluation:
			startActivityForResult(new Intent(this, EvaluateActivity.class).putExtra("order", order), 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed evaluation closes this screen; if the evaluation is cancelled, the
		// buyer stays here.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
