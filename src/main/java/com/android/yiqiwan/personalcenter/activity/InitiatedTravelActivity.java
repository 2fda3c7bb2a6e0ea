/*
 * Shows two swipeable pages of the user's initiated trips, built from InitiatedTravelLiveView and
 * InitiatedTravelCallView, with two tab labels kept in step with the pager. Tapping a label
 * switches pages; swiping updates the labels through onPageSelected. A result with request code 2
 * carries "type" and "position" and is sent to the matching view's refreshData.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.view.InitiatedTravelCallView;
import com.android.yiqiwan.personalcenter.view.InitiatedTravelLiveView;
import com.zaldavex.library.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class InitiatedTravelActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private TextView live,call;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private List<View> list;
	
	private InitiatedTravelLiveView liveView;
	private InitiatedTravelCallView callView;
	@Override
	public void setContentView() {
		setFinishScrollLeft(false);
		setContentView(R.layout.activity_initiated_travel);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three checks must pass; any other result, including a cancel, is ignored.
		if(resultCode==RESULT_OK&&requestCode==2&&data!=null){
			// Type 1 refreshes the live page and type 2 the call page. Any other value, including
			// a missing one (-1), does nothing. A missing "position" reaches refreshData as -1.
			switch (data.getIntExtra("type", -1)) {
			case 1:
				liveView.refreshData(data.getIntExtra("position", -1));
				break;
			case 2:
				callView.refreshData(data.getIntExtra("position", -1));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void init() {
		live = (TextView) findViewById(R.id.tv_initiated_travel_live);
		call = (TextView) findViewById(R.id.tv_initiated_travel_call);
		viewPager = (ViewPager) findViewById(R.id.vp_initiated_travel_viewpager);
		findViewById(R.id.ll_initiated_travel_back).setOnClickListener(this);

		list = new ArrayList<View>();

		liveView = new InitiatedTravelLiveView(this);
		callView = new InitiatedTravelCallView(this);

		// The order of adding sets the page indexes: 0 is live and 1 is call, which onClick and
		// onPageSelected rely on.
		list.add(liveView.getView());
		list.add(callView.getView());

		adapter = new ViewPagerAdapter(list);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		live.setOnClickListener(this);
		call.setOnClickListener(this);

		// Page 0 is shown first, so its label starts selected to match.
		live.setSelected(true);
		call.setSelected(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_initiated_travel_back:
			finish();
			break;
		case R.id.tv_initiated_travel_live:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_initiated_travel_call:
			viewPager.setCurrentItem(1);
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
		// Any position other than 0 is treated as the call page, which fits the two pages added in
		// init.
		if (position == 0) {
			live.setSelected(true);
			call.setSelected(false);
		} else {
			live.setSelected(false);
			call.setSelected(true);
		}
	}

}
