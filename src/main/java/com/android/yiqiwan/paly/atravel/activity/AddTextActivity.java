/*
 * Lets the user edit one piece of text, prefilled from the starting intent's "text" extra, and
 * returns the trimmed text under the same "text" key with RESULT_OK; cancel finishes without
 * setting a result.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;

public class AddTextActivity extends BaseActivity {

	private EditText et_text;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_add_text);
	}

	@Override
	public void init() {

		String text = getIntent().getStringExtra("text");
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.determine).setOnClickListener(this);
		et_text = (EditText) findViewById(R.id.text);
		if (!TextUtils.isEmpty(text)) {
			et_text.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.determine:
			String text = et_text.getText().toString().trim();
			// Empty or whitespace-only input is refused with a toast and the screen stays open, so
			// a caller that gets RESULT_OK always receives non-empty text.
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(this, "添加文字信息不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("text", text);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
