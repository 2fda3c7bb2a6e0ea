package com.android.yiqiwan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.yiqiwan.R;

/**
 * The first-run prompt: a full-screen dialog showing one prompt image; a tap closes it.
 */
public class MyCustomDialog extends Dialog implements View.OnClickListener {

	/**
	 * @param drawable the prompt image
	 * @param style the dialog's theme (R.style.dialog)
	 * @param type which screen asks: 0 the chat tab, 1 the play tab; the image already differs,
	 *            so the dialog itself is the same for both
	 */
	public MyCustomDialog(Context context, int drawable, int style, int type) {
		super(context, style);
		setContentView(R.layout.popupwindow_prompt);
		// The window fills the screen, but only a tap on the image dismisses the dialog.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView prompt = (ImageView) findViewById(R.id.prompt);
		prompt.setImageResource(drawable);
		prompt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
