/*
 * Shows three swipeable guide pages: init builds GuideView pages 0, 1 and 2 in that order and
 * hands their views through a ViewPagerAdapter to the layout's ViewPager, while clicks are
 * ignored.
 */
package com.android.yiqiwan;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.yiqiwan.view.GuideView;
import com.zaldavex.library.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends com.zaldavex.library.activity.BaseActivity {
	
	private ViewPagerAdapter adapter;
	private List<View> views;
	private ViewPager viewPager;
	

	@Override
	public void setContentView() {
		setContentView(R.layout.guidepage_activity);
	}

	@Override
	public void init() {
		views = new ArrayList<View>();
		views.add(new GuideView(this, 0).getView());
		views.add(new GuideView(this, 1).getView());
		views.add(new GuideView(this, 2).getView());
		// The guidepage layout must already be set by setContentView, or this lookup finds no
		// ViewPager.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
	}
	
}
