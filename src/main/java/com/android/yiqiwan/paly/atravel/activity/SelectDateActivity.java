/*
 * Calendar screen that returns one chosen date as "yyyy-MM-dd" in the result extra "date". The
 * intent's type sets the reference date curDate: now for type 0, or the parsed "date" extra for
 * types 1 and 2. Each tap is checked against that reference, and for type 1 also against today.
 * Only an accepted tap is stored for the confirm button. Month paging stays between the reference
 * month and one year ahead.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDateActivity extends BaseActivity {

	private CalendarView calendar;
	private TextView tv_date;
	private TextView tv_title;
	private String title;
	private int type;
	/**
	 * Holds the last accepted tap and stays null until a tap passes validation; the confirm button
	 * refuses to return while it is null.
	 */
	private Date downDate;
	/**
	 * Serves as the reference for tap validation and as the limit for paging left; for an unknown
	 * type it is never set.
	 */
	private Date curDate;
	private boolean isSelectMore;
	private SimpleDateFormat format;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_selectdate);
	}
	@Override
	public void init() {
		//用于设置标题
		title = getIntent().getStringExtra("title");
		//0标识选择单个开始日期的多个日期，1标识选择单个入住日期 ,2标识选择单个离店日期
		type = getIntent().getIntExtra("type", -1);

		findViewById(R.id.back).setOnClickListener(SelectDateActivity.this);
		findViewById(R.id.determine).setOnClickListener(SelectDateActivity.this);
		findViewById(R.id.left).setOnClickListener(SelectDateActivity.this);
		findViewById(R.id.right).setOnClickListener(SelectDateActivity.this);
		tv_date = (TextView) findViewById(R.id.years);
		tv_title = (TextView) findViewById(R.id.title);
		if(!TextUtils.isEmpty(title)){
			tv_title.setText(title);
		}

		String date;
		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) findViewById(R.id.calendarView1);
		//用于选择开始日期
		if(type==0){
			isSelectMore=false;
			calendar.setSelectMore(isSelectMore);
			// The reference includes the current time of day, which is why tap checks also compare
			// formatted days.
			curDate = new Date(System.currentTimeMillis());
			calendar.setCalendarData(curDate);
		}else if(type==1){
			isSelectMore=false;
			calendar.setSelectMore(isSelectMore);
			date = getIntent().getStringExtra("date");
			try {
				curDate = format.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.setCalendarData(curDate);

		}else if(type==2){
			isSelectMore=false;
			calendar.setSelectMore(isSelectMore);
			date = getIntent().getStringExtra("date");
			try {
				curDate = format.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.setCalendarData(curDate);
		}

		// The header is built from the first two '-'-separated parts of the calendar's year-month
		// string, as year年month月.
		String[] ya = calendar.getYearAndmonth().split("-");
		tv_date.setText(ya[0]+"年"+ya[1]+"月");

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				// flag true means the tapped date is rejected.
				boolean flag = false;
				//0标识选择单个开始日期的多个日期，1标识选择单个入住日期 ,2标识选择单个离店日期
				//对于选择入住日期不能选择今天之前的日期
				if(type==1){//选择入住日期
					// Type 1 rejects days after the reference and other types reject days before
					// it. For example, with the 10th as reference, type 2 rejects the 9th and
					// accepts the 11th.
					flag = downDate.after(curDate);
				}else{//其他不能选择当前日期之前的日期
					flag = downDate.before(curDate);
				}
				// A tap on the reference day itself always passes this check, because only the
				// formatted days are compared and time of day is ignored.
				if(format.format(downDate).equals(format.format(curDate))){
					flag =false;
				}
				// Only single-select mode is handled, and all three known types set it.
				if(!calendar.isSelectMore()){
					if (flag) {
						Toast.makeText(getApplicationContext(),"请选择有效的日期", Toast.LENGTH_SHORT).show();
					}else{
						//选择入住日期的时候不能选择今天之前的日期
						if(type==1){
							// Type 1 also rejects days before today but allows today, so it
							// accepts the range from today up to the reference day.
							Date today = new Date(System.currentTimeMillis());
							flag = downDate.before(today);
							if(format.format(downDate).equals(format.format(today))){
								flag =false;
							}
							if(flag){
								Toast.makeText(getApplicationContext(),"请选择有效的日期", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// The accepted date is stored on the activity, not just in the listener
						// parameter, so the confirm button can return it.
						SelectDateActivity.this.downDate=downDate;
						Toast.makeText(getApplicationContext(), format.format(downDate), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	//获取当前时间的后一年时间
	public Date getOneYearLaterDate() {	
		// 12 months from now; it is the right-paging limit.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 12);
		Date dt=c.getTime();
		SmartLog.i(TAG, format.format(dt));
		return dt;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.determine:
			Intent intent=new Intent();
			if(downDate==null){
				Toast.makeText(getApplicationContext(),"请选择有效的日期", Toast.LENGTH_SHORT).show();
			}else{
				intent.putExtra("date", format.format(downDate));
				setResult(RESULT_OK, intent);
				finish();
			}

			break;
		case R.id.left:
			// Paging left is allowed only while the calendar's current date is not before the
			// reference date.
			if(!calendar.getCurDate().before(curDate)){
				String[] ya = calendar.clickLeftMonth().split("-");
				tv_date.setText(ya[0]+"年"+ya[1]+"月");
			}
			break;
		case R.id.right:
			// Paging right is allowed only while the calendar's current date is before the point
			// returned by getOneYearLaterDate.
			if(calendar.getCurDate().before(getOneYearLaterDate())){
				String[] ya = calendar.clickRightMonth().split("-");
				tv_date.setText(ya[0]+"年"+ya[1]+"月");
			}
			break;
		default:
			break;
		}
	}
}
