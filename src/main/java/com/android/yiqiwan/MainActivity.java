package com.android.yiqiwan;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.yiqiwan.chat.activity.OnGoingActivity;
import com.android.yiqiwan.message.activity.SystemMessageActivity;
import com.android.yiqiwan.paly.activity.PlayActivity;
import com.android.yiqiwan.paly.atravel.activity.AtravelActivity;
import com.android.yiqiwan.paly.atravel.activity.AwatchActivity;
import com.android.yiqiwan.personalcenter.activity.PersonalcenterActivity;
import com.zaldavex.library.activity.IActivity;

/**
 * The main screen: a tab host of five slots (play, chat, initiate, message, me); the "type" extra
 * selects the slot shown first.
 */
public class MainActivity extends TabActivity implements IActivity {
	/** The slots' tags, by the value of the "type" extra that selects each. */
	private static final String[] SLOTS = {"play", "chat", "initiate", "message", "me"};
	private TabHost tabHost;
	private Dialog selectDialog;

	/**
	 * TabActivity is not the library's BaseActivity, so this screen calls setContentView() and
	 * init() itself.
	 */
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
		// Tabs are added in slot order, so each tab's index equals its number in SLOTS. The
		// numbers passed here must match that order.
		addSlot(0, R.drawable.main_play_bg, R.string.main_play, PlayActivity.class);
		addSlot(1, R.drawable.main_chat_bg, R.string.main_chat, OnGoingActivity.class);
		// The centre slot, number 2, sits between chat and message.
		addInitiate();
		addSlot(3, R.drawable.main_message_bg, R.string.main_message, SystemMessageActivity.class);
		// A "type" outside 0 to 4 throws ArrayIndexOutOfBoundsException when the tab is selected
		// below.
		addSlot(4, R.drawable.main_me_bg, R.string.main_me, PersonalcenterActivity.class);
		// The "type" extra names a slot by its number in SLOTS.
		tabHost.setCurrentTabByTag(SLOTS[getIntent().getIntExtra("type", 0)]);
	}

	/**
	 * A slot that shows a screen: its icon and label in tab_view.
	 */
	private void addSlot(int slot, int icon, int label, Class<?> screen) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
		((ImageView) indicator.findViewById(R.id.old_car_tab_iv)).setImageResource(icon);
		((TextView) indicator.findViewById(R.id.old_car_tab_tv)).setText(label);
		tabHost.addTab(tabHost.newTabSpec(SLOTS[slot]).setIndicator(indicator).setContent(new Intent(this, screen)));
	}

	/**
	 * The centre slot: its button opens the create chooser, so the slot itself is never selected.
	 */
	private void addInitiate() {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_initiate, null);
		// A tab needs content to be added, but this slot has nothing to show, so it gets an empty
		// View.
		tabHost.addTab(tabHost.newTabSpec(SLOTS[2]).setIndicator(indicator)
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						return new View(MainActivity.this);
					}
				}));
		// This must come after addTab. The TabHost sets its own tab-switching click listener on
		// the indicator, and this call replaces it. onClick handles the tap under R.id.initiate,
		// so the root view of tab_initiate must have that id.
		indicator.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.initiate:
			// A new dialog is made on each tap. selectDialog always holds the latest one, which
			// the two choices dismiss.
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
