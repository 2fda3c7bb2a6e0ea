/*
 * Entry screen that sends the user to OrdinaryLoginActivity or PhoneRegisteredActivity, depending
 * on which button is tapped.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.view.View;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.activity.registered.PhoneRegisteredActivity;

public class LoginActivity extends BaseActivity{
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void init() {
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);
		findViewById(R.id.registered).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the login and registered buttons have cases; a click from the weixin_login view,
		// which also has this listener, matches none and does nothing.
		switch (v.getId()) {
		case R.id.login:
			startActivity(new Intent(this,OrdinaryLoginActivity.class));
			break;
		case R.id.registered:
			startActivity(new Intent(this,PhoneRegisteredActivity.class));
			break;
		}
	}
}
