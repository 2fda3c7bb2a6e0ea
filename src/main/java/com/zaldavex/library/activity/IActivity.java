package com.zaldavex.library.activity;

import android.view.View;

/**
 * The hooks every screen fills: the layout first, then finding views and binding listeners.
 */
public interface IActivity extends View.OnClickListener {
	void setContentView();

	/**
	 * Runs after setContentView(). It may finish the screen, as ShareActivity does.
	 */
	void init();
}
