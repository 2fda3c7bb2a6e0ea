/*
 * Screen for setting a participant cap, which hands "max_size" back to its caller. The unlimited
 * and custom rows toggle isUnlimited together with the check marks and the input row. Confirming
 * in unlimited mode returns the literal 无限制; in custom mode the typed number is validated and
 * returned as text.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;

/**
 * 设置限制人数activity
 */
public class OrganizatioLlimitActivity extends BaseActivity {

	private LinearLayout ly_ceiling;
	private ImageView iv_unlimited,iv_custom;
	private boolean isUnlimited;
	private EditText et_num;
	/**
	 * Per-person purchase limit from the caller; when present, any custom cap must be larger than
	 * it.
	 */
	private String max_buy_number;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_organization_limit);
	}

	@Override
	public void init() {
		// max_buy_number, when given, is parsed with Integer.parseInt when a custom limit is confirmed.
		max_buy_number = getIntent().getStringExtra("max_buy_number");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.determine).setOnClickListener(this);
		findViewById(R.id.ly_unlimited).setOnClickListener(this);
		findViewById(R.id.ly_custom).setOnClickListener(this);
		et_num = (EditText) findViewById(R.id.num);
		ly_ceiling = (LinearLayout) findViewById(R.id.ly_ceiling);
		iv_unlimited = (ImageView) findViewById(R.id.unlimited);
		iv_custom = (ImageView) findViewById(R.id.custom);
		iv_unlimited.setVisibility(View.VISIBLE);
		// Starts in unlimited mode. Confirming unlimited returns max_size "无限制".
		isUnlimited = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.determine:
			if(isUnlimited){
				setResult(RESULT_OK, new Intent().putExtra("max_size", "无限制"));
				finish();
			}else{
				// The custom value goes back as typed (trimmed), not parsed, unless the comparison
				// below parses it.
				String max_size = et_num.getText().toString().trim();
				if(TextUtils.isEmpty(max_size)){
					Toast.makeText(OrganizatioLlimitActivity.this, "自定义限制人数不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Example: with max_buy_number "5", typing 5 is rejected and 6 is accepted.
				// Without max_buy_number any non-empty value passes.
				if(!TextUtils.isEmpty(max_buy_number) && Integer.parseInt(max_buy_number) >= Integer.parseInt(max_size)){
					Toast.makeText(OrganizatioLlimitActivity.this, "自定义限制人数必须大于每人限购数", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("max_size", max_size);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.ly_unlimited:
			isUnlimited = true;
			iv_unlimited.setVisibility(View.VISIBLE);
			iv_custom.setVisibility(View.INVISIBLE);
			// Switching back to unlimited hides the input but keeps its text, so choosing custom
			// again shows the earlier value.
			ly_ceiling.setVisibility(View.INVISIBLE);
			break;
		case R.id.ly_custom:
			isUnlimited = false;
			iv_unlimited.setVisibility(View.INVISIBLE);
			iv_custom.setVisibility(View.VISIBLE);
			ly_ceiling.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
