package com.android.yiqiwan.chat.activity.outmoded;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.general.data.entity.Seal;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.chat.view.SealView;
import com.zaldavex.library.adapter.ViewPagerAdapter;
import com.zaldavex.library.util.NumberFormatTest;

import java.util.ArrayList;
import java.util.List;

/**大图浏览Activity
 * 
 *
 */
public class GalleryActivity extends BaseActivity implements 
													ViewPager.OnPageChangeListener ,
													View.OnClickListener
													{
	
	private ViewPager viewPager; //Viewpager
	private List<View> views;  //Viewpager的item
	private ViewPagerAdapter adapter; //适配器
	private TextView tv_pagenum;
	private SealView sealView; //图记视图
	private TextView tv_day; //周几
	private TextView tv_month; //月
	private TextView tv_date; //号
	
	
	@Override
	public void setContentView() {
		setFinishScrollLeft(false);
		setContentView(R.layout.activity_gallery);
		
	}

	@Override
	public void init() {
		//反序列化传递过来的信息
		Seal seal = (Seal) getIntent().getSerializableExtra("seal");
		int position = getIntent().getIntExtra("position",0);
		if (null != seal) {
			//初始化头部
			tv_day = (TextView) findViewById(R.id.day);
			tv_month = (TextView) findViewById(R.id.month);
			tv_date = (TextView) findViewById(R.id.date);
			tv_pagenum = (TextView) findViewById(R.id.pagenum);
			//赋值
			//日期
			tv_date.setText(seal.getDate() == null ? "" : String.valueOf(seal.getDate().getDate()));
			// Day follows the Date convention where 0 is Sunday. Other values 1–6 are formatted by
			// NumberFormatTest. A seal without a date leaves the header's date fields empty.
			if(seal.getDate() == null){
				tv_day.setText("");
			}else if(seal.getDate().getDay() == 0){
				tv_day.setText("星期日");
			}else{
				tv_day.setText("星期" + NumberFormatTest.formatInteger(seal.getDate().getDay()));
			}
			// Month is zero-based, so a stored 0 is shown as "1月".
			tv_month.setText(seal.getDate() == null ? "" : String.valueOf(seal.getDate().getMonth() + 1) + "月");
			//获取viewpager
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			viewPager.setOnPageChangeListener(this);
			//实例化view集合
			views = new ArrayList<View>();
			//循环
			for (int i = 0; i < seal.getImageAndVideos().size(); i++) {
				// One page is created per image or video, in list order, and position indexes into
				// this list.
				sealView = new SealView(this, seal.getImageAndVideos().get(i));
				views.add(sealView.getView());
			}
			//实例化适配器
			adapter = new ViewPagerAdapter(views);
			//设置适配器
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			//设置当前页面
			viewPager.setCurrentItem(position);
			//显示
			tv_pagenum.setText((position + 1) + "/" + views.size() );
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	//页面划动时
	@Override
	public void onPageScrollStateChanged(int which) {
		// The first and last pages never hide the header and footer.
		if (viewPager.getCurrentItem() != views.size() - 1 && viewPager.getCurrentItem() != 0) {
			switch (which) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				views.get(viewPager.getCurrentItem()).findViewById(R.id.ly_head).setVisibility(View.INVISIBLE);
				findViewById(R.id.ly_foot).setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
			// Selecting any page restores the header and footer hidden during the drag, on the page
			// left as well as on the new one, then updates the counter.
			for (View view : views) {
				view.findViewById(R.id.ly_head).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.ly_foot).setVisibility(View.VISIBLE);
			tv_pagenum.setText((position + 1) + "/" + views.size() );
	}

}
