/*
 * Shows a two-page message center: page 0 holds a LoveYouView and page 1 a MessageView inside a
 * ViewPager, with a tab for each. A tab click moves the pager, and a swipe reaches onPageSelected.
 * Both paths select the matching text and icon and clear the other pair. The back key must be
 * pressed twice within two seconds to close the screen.
 */
package com.android.yiqiwan.message.activity;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.message.view.LoveYouView;
import com.android.yiqiwan.message.view.MessageView;
import com.zaldavex.library.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 * 
 */
public class SystemMessageActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private TextView tv_loveyou;
	private ImageView iv_loveyou;
	private TextView tv_message;
	private ImageView iv_message;
	private List<View> views;
	private LoveYouView loveYouView;
	private MessageView messageView;
	private ViewPagerAdapter adapter;
	private ViewPager viewPager;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_message);
	}

	@Override
	public void init() {
		tv_loveyou = (TextView) findViewById(R.id.tv_loveyou);
		iv_loveyou = (ImageView) findViewById(R.id.iv_loveyou);
		tv_message = (TextView) findViewById(R.id.tv_message);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		// The first tab starts highlighted because the pager opens on item 0.
		tv_loveyou.setSelected(true);
		iv_loveyou.setSelected(true);
		findViewById(R.id.ll_message).setOnClickListener(this);
		findViewById(R.id.ll_loveyou).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		messageView = new MessageView(this);
		loveYouView = new LoveYouView(this);
		// The order added here fixes the page indices that onClick and onPageSelected rely on: 0
		// for LoveYouView, 1 for MessageView.
		views.add(loveYouView.getView());
		views.add(messageView.getView());
		adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_loveyou:
			tv_loveyou.setSelected(true);
			iv_loveyou.setSelected(true);
			tv_message.setSelected(false);
			iv_message.setSelected(false);
			viewPager.setCurrentItem(0);
			break;
		case R.id.ll_message:
			tv_loveyou.setSelected(false);
			iv_loveyou.setSelected(false);
			tv_message.setSelected(true);
			iv_message.setSelected(true);
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
	 * only warns.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500
			// comes 1500 ms later, at most 2000, so the activity finishes. A press at 12500 would
			// warn again instead.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出一起玩",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back press is consumed in both branches, so the default handling does not also
			// close the activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any position other than 0 is treated as the message tab.
		if (position == 0) {
			tv_loveyou.setSelected(true);
			iv_loveyou.setSelected(true);
			tv_message.setSelected(false);
			iv_message.setSelected(false);
		} else {
			tv_loveyou.setSelected(false);
			iv_loveyou.setSelected(false);
			tv_message.setSelected(true);
			iv_message.setSelected(true);
		}
	}
}
