/*
 * Shows a clear icon in the right compound drawable slot only while the box holds text. The
 * constructor and every afterTextChanged call refresh the icon through showClear(). A touch
 * released over the right padding empties the box, which triggers the refresh again.
 */
package com.zaldavex.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text box with a clear mark at its right end while it holds text; a tap on the mark empties it.
 */
public class ClearEditText extends EditText implements TextWatcher {
	private final Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is square, one and a half times the text size; for example, 20px text gives a
		// 30px icon.
		clear.setBounds(0, 0, (int) getTextSize() * 3 / 2, (int) getTextSize() * 3 / 2);
		addTextChangedListener(this);
		showClear();
	}

	private void showClear() {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are kept, and only the right slot changes.
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clear : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The total right padding includes the icon, so a release anywhere from there to the right
		// edge counts as a tap on it.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void afterTextChanged(Editable s) {
		showClear();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
