/*
 * Pages between an ongoing list and a pending list, with two header labels kept in step with the
 * ViewPager in both directions. Tapping a label sets the page, and swiping a page sets which label
 * is selected. Indices 0 and 1 follow the order the views are added. A one-time prompt dialog is
 * shown, the pending list reloads on every resume, and leaving takes two back presses within two
 * seconds.
 */
package com.android.yiqiwan.paly.activity;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.view.OnGoingView;
import com.android.yiqiwan.paly.view.PendingView;
import com.android.yiqiwan.view.MyCustomDialog;
import com.zaldavex.library.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩列表
 */
public class PlayActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPagerAdapter adapter;
    private TextView tv_ongoing;
    private TextView tv_pending;
    private ViewPager viewPager;
    private List<View> views;
    private OnGoingView onGoingView;
    private PendingView pendingView;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast, since the current time is far beyond 2000 ms.
     */
    private long exitTime = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_play);
    }

    @Override
    public void init() {
        tv_ongoing = (TextView) findViewById(R.id.ongoing);
        tv_ongoing.setOnClickListener(this);
        // Selected up front to match page 0, which the pager shows first.
        tv_ongoing.setSelected(true);
        tv_pending = (TextView) findViewById(R.id.pending);
        tv_pending.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        views = new ArrayList<View>();
        onGoingView = new OnGoingView(this);
        pendingView = new PendingView(this);
        // The order fixes the indices: ongoing is page 0 and pending is page 1, matching
        // setCurrentItem in onClick and the test in onPageSelected.
        views.add(onGoingView.getView());
        views.add(pendingView.getView());
        adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        //只有第一次才会提示
        boolean isFirst = LocalCache.getInstance(this).getIsFirst1();
        // false means the prompt has not been shown yet. Saving true right after means later
        // visits skip it.
        if (!isFirst) {
            MyCustomDialog dialog = new MyCustomDialog(this, R.drawable.play_live_prompt, R.style.dialog, 1);
            dialog.show();
            LocalCache.getInstance(this).saveIsFirst1(true);
        }
    }

    @Override
    protected void onResume() {
        // Depends on init having created pendingView; the pending list reloads on each return,
        // while the ongoing list does not.
        pendingView.refresh();          //每次回复到这个界面刷新数据
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ongoing:
                tv_ongoing.setSelected(true);
                tv_pending.setSelected(false);
                // Moving the pager also fires onPageSelected, which sets the same label state
                // again.
                viewPager.setCurrentItem(0);
                break;
            case R.id.pending:
                tv_pending.setSelected(true);
                tv_ongoing.setSelected(false);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    //================滑动切换监听================
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as pending, which holds because the adapter has
        // exactly two views.
        if (position == 0) {
            tv_ongoing.setSelected(true);
            tv_pending.setSelected(false);
        } else {
            tv_pending.setSelected(true);
            tv_ongoing.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10,000 ms shows the toast and stores 10,000; a press at 11,500
            // ms gives 1,500, which is not over 2000, so the activity finishes. A press at 12,500
            // ms gives 2,500 and only shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出一起玩", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Consumes the back key in both branches, so the default finish never runs on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
