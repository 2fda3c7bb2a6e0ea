package com.android.yiqiwan;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.zaldavex.library.activity.IActivity;

/**
 * The main screen: a tab host of five slots (play, chat, initiate, message, me); the "type" extra
 * selects the slot shown first.
 */
public class MainActivity extends TabActivity implements IActivity {
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		init();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_main_tabhost);
	}

	@Override
	public void init() {
		tabHost = getTabHost();
		tabHost.setCurrentTab(getIntent().getIntExtra("type", 0));
	}

	@Override
	public void onClick(View v) {
	}
}
