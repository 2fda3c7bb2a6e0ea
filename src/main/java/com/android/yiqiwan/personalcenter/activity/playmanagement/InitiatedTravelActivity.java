/*
 * Shows the user's initiated trips as two swipeable pages in a ViewPager, one
 * InitiatedTravelCallView built with mode 1 and one with mode 2. Two tab TextViews and the pager
 * are kept in step: tapping a tab moves the pager, and selecting a page flips which tab is marked
 * selected. A successful result for request code 2 rebuilds both pages.
 */
package com.android.yiqiwan.personalcenter.activity.playmanagement;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.personalcenter.view.InitiatedTravelCallView;
import com.zaldavex.library.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class InitiatedTravelActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * These are the mode values handed to each InitiatedTravelCallView. Page 0 uses GOONNLINE and
	 * page 1 uses OFFLINE, matching the tab order in onClick and onPageSelected.
	 */
	private static final int GOONNLINE = 1;
	private static final int OFFLINE = 2;
	private InitiatedTravelCallView goonnline;
	private InitiatedTravelCallView offline;
	private TextView tv_goonnline;
	private TextView tv_offline;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private List<View> list;

	@Override
	public void setContentView() {
		setFinishScrollLeft(false);
		setContentView(R.layout.activity_initiated_travel);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK and a non-null intent re-runs init. That creates
		// fresh page views and a new adapter and returns to the first tab.
		if(resultCode == RESULT_OK&&requestCode == 2){
			if(data!=null){
				init();
			}
		}
	}

	@Override
	public void init() {
		tv_offline = (TextView) findViewById(R.id.tv_offline);
		tv_goonnline = (TextView) findViewById(R.id.tv_goonnline);
		viewPager = (ViewPager) findViewById(R.id.vp_initiated_travel_viewpager);
		findViewById(R.id.ll_initiated_travel_back).setOnClickListener(this);
		list = new ArrayList<View>();
		list.clear();
		goonnline = new InitiatedTravelCallView(this, GOONNLINE);
		list.add(goonnline.getView());
		offline = new InitiatedTravelCallView(this, OFFLINE);
		list.add(offline.getView());
		adapter = new ViewPagerAdapter(list);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		tv_goonnline.setOnClickListener(this);
		tv_offline.setOnClickListener(this);
		tv_goonnline.setSelected(true);
		tv_offline.setSelected(false);
		// The pager starts on the first page with its tab selected, so a rebuild after a result
		// also resets it.
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_initiated_travel_back:
			finish();
			break;
		case R.id.tv_goonnline:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_offline:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Any position other than 0 is treated as the second tab, which matches the two pages
		// added in init.
		if(position == 0){
			tv_goonnline.setSelected(true);
			tv_offline.setSelected(false);
		}else{
			tv_goonnline.setSelected(false);
			tv_offline.setSelected(true);
		}
	}
}
