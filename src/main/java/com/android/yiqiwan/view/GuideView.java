/*
 * Builds one page of the first-run guide from a shared layout, showing image IMAGES[index]. Only
 * the last page shows the open button and listens on it. That click saves the first-run flag,
 * opens the login screen and finishes the hosting activity.
 */
package com.android.yiqiwan.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.general.data.cache.LocalCache;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.activity.LoginActivity;

/**
 * One guide page; the last one has the button that ends the guide and opens the login screen.
 */
public class GuideView implements View.OnClickListener {
	private static final int[] IMAGES = { R.drawable.guide0, R.drawable.guide1, R.drawable.guide2 };
	private Activity activity;
	private View view;

	public GuideView(Activity activity, int index) {
		this.activity = activity;
		view = activity.getLayoutInflater().inflate(R.layout.view_guide, null);
		((ImageView) view.findViewById(R.id.guide)).setImageResource(IMAGES[index]);
		View open = view.findViewById(R.id.open);
		// With three images, only index 2 gets the button; an index outside 0 to 2 has already
		// thrown at the image lookup.
		if (index == IMAGES.length - 1) {
			open.setVisibility(View.VISIBLE);
			open.setOnClickListener(this);
		}
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		LocalCache.getInstance(activity).saveIsFirst0(true);
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}
}
