/*
 * Lets the user type or edit a title and returns it to the calling screen. init pre-fills the
 * field from the "text" extra. Confirming hands back the trimmed text under "title" with
 * RESULT_OK. Cancelling or going back closes the keyboard and finishes without setting a result,
 * so the caller gets the default cancelled result.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;

public class AddTitletActivity extends BaseActivity {

	private EditText et_text;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_add_title);
	}

	@Override
	public void init() {
		String text = getIntent().getStringExtra("text");
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.determine).setOnClickListener(this);
		
		et_text = (EditText) findViewById(R.id.text);
		if(!TextUtils.isEmpty(text)){
			et_text.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.determine:
			String text = et_text.getText().toString().trim();
			// Whitespace-only input is rejected after trimming, and the screen stays open.
			if(TextUtils.isEmpty(text)){
				Toast.makeText(this, "添加标题内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.putExtra("title", text);
				this.setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard before finishing; the cancel button in onClick also routes here.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
		this.finish();
	}

}
