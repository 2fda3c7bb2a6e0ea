/*
 * Fixes the order of a screen's setup: the layout is set before init(), so init() can find its
 * views.
 */
package com.zaldavex.library.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Calls setContentView() and then init() from onCreate.
 */
public abstract class BaseActivity extends FragmentActivity implements IActivity {
	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		init();
	}
}
