package com.android.yiqiwan;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.android.yiqiwan.paly.atravel.activity.AtravelActivity;
import com.android.yiqiwan.paly.atravel.activity.AwatchActivity;
import com.zaldavex.library.activity.IActivity;

/**
 * The main screen: a tab host of five slots (play, chat, initiate, message, me); the "type" extra
 * selects the slot shown first.
 */
public class MainActivity extends TabActivity implements IActivity {
	private TabHost tabHost;
	private Dialog selectDialog;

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
		addInitiate();
		tabHost.setCurrentTab(getIntent().getIntExtra("type", 0));
	}

	/**
	 * The centre slot: its button opens the create chooser, so the slot itself is never selected.
	 */
	private void addInitiate() {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_initiate, null);
		tabHost.addTab(tabHost.newTabSpec("initiate").setIndicator(indicator)
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						return new View(MainActivity.this);
					}
				}));
		indicator.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.initiate:
			selectDialog = new Dialog(this);
			selectDialog.setContentView(R.layout.activity_select_atrvel);
			selectDialog.findViewById(R.id.live).setOnClickListener(this);
			selectDialog.findViewById(R.id.take_he_away).setOnClickListener(this);
			selectDialog.show();
			break;
		case R.id.live:
			selectDialog.dismiss();
			startActivity(new Intent(this, AwatchActivity.class));
			break;
		case R.id.take_he_away:
			selectDialog.dismiss();
			startActivity(new Intent(this, AtravelActivity.class));
			break;
		}
	}
}
