/*
 * Holds two MyOrderView pages in a ViewPager, numbered 0 and 1, with two tab headers (rl_ongoing
 * and rl_end) whose selected state follows the current page. The "type" intent extra sets both the
 * starting page and what back does. Type 1 opens on page 1, and back relaunches MainActivity in a
 * fresh task with type 4. Any other type opens on page 0, and back just finishes. A RESULT_OK with
 * request code 0 reloads both pages.
 */
package com.android.yiqiwan.personalcenter.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.MainActivity;
import com.android.yiqiwan.personalcenter.view.MyOrderView;
import com.zaldavex.library.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的订单页面
 */
public class MyOrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TextView tv_ongoing;
    private TextView tv_end;
    private RelativeLayout rl_ongoing;
    private RelativeLayout rl_end;
    private ViewPager viewPager;
    private List<View> views;
    private MyOrderView myOrderView0;
    private MyOrderView myOrderView1;
    private ViewPagerAdapter adapter;
    private int type;

    @Override
    public void setContentView() {
        setFinishScrollLeft(false);
        setContentView(R.layout.activity_myorder);
    }

    @Override
    public void init() {
        // An absent extra gives -1, which takes the same path as any type other than 1.
        type = getIntent().getIntExtra("type", -1);
        findViewById(R.id.back).setOnClickListener(this);
        tv_ongoing = (TextView) findViewById(R.id.tv_ongoing);
        tv_end = (TextView) findViewById(R.id.tv_end);
        rl_ongoing = (RelativeLayout) findViewById(R.id.rl_ongoing);
        rl_end = (RelativeLayout) findViewById(R.id.rl_end);
        findViewById(R.id.rl_ongoing).setOnClickListener(this);
        findViewById(R.id.rl_end).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        views = new ArrayList<View>();
        // The int passed to each MyOrderView equals its index in views, so each view number
        // matches its pager position.
        myOrderView0 = new MyOrderView(this, 0);
        views.add(myOrderView0.getView());
        myOrderView1 = new MyOrderView(this, 1);
        views.add(myOrderView1.getView());

        adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // The listener is registered before this point so that, for type 1, moving from page 0 to
        // page 1 fires onPageSelected, which selects the end tab. Otherwise page 0 is already
        // current, no callback fires, and the ongoing tab must be selected here by hand.
        if (type == 1) {
            viewPager.setCurrentItem(1);
        } else {
            tv_ongoing.setSelected(true);
            rl_ongoing.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.rl_ongoing:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rl_end:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (type == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("type", 4);
            // NEW_TASK with CLEAR_TASK empties the current task, this activity included, so no
            // finish call is needed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }


    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The TextView and its RelativeLayout are toggled together so their selector states stay
        // in step. Only positions 0 and 1 exist, so no other value is handled.
        if (position == 0) {
            tv_ongoing.setSelected(true);
            rl_ongoing.setSelected(true);
            tv_end.setSelected(false);
            rl_end.setSelected(false);
        } else if (position == 1) {
            tv_end.setSelected(true);
            rl_end.setSelected(true);
            tv_ongoing.setSelected(false);
            rl_ongoing.setSelected(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both views reload regardless of which page is showing, since request code 0 does not say
        // which list changed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    myOrderView0.getData();
                    myOrderView1.getData();
                    break;
                default:
                    break;
            }
        }
    }

}
