/*
 * Edits a single piece of text: a non-empty "content" extra prefills the field, and save returns
 * the field's text under the same "content" key with RESULT_OK. Both buttons leave through
 * onBackPressed, so cancel returns no result, while save sets its result before leaving.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;

public class PlayerSayActivity extends BaseActivity {

    private TextView tv_cannel;
    private TextView tv_save;
    private EditText et_content;

    private String strContent;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_player_say);
    }

    @Override
    public void init() {

        strContent = getIntent().getStringExtra("content");

        tv_cannel = (TextView) findViewById(R.id.tv_player_say_cannel);
        tv_save = (TextView) findViewById(R.id.tv_player_say_save);
        et_content = (EditText) findViewById(R.id.et_player_say_content);


        tv_cannel.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        if (!TextUtils.isEmpty(strContent)) {
            et_content.setText(strContent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super has already finished the screen, so the keyboard is hidden from whichever view
        // still has focus and does not linger after the screen closes.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_player_say_cannel:
                onBackPressed();
                break;
            case R.id.tv_player_say_save:

                Intent intent = new Intent();
                intent.putExtra("content", et_content.getText().toString());
                // setResult has to come before onBackPressed, which finishes the activity; a
                // result set after finishing would not reach the caller.
                setResult(Activity.RESULT_OK, intent);

                onBackPressed();
                break;
        }
    }
}
