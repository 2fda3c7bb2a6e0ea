/*
 * Shows a scrollable calendar of six consecutive months, starting with the current one, and
 * returns the tapped day to the caller as a "yyyy-MM-dd" string in the "depart_date" extra with
 * RESULT_OK. init reads the bookable-date map and an optional preselected date from the intent,
 * then sends message 1. The handler for message 1 posts a runnable that runs fillDates on a later
 * pass of the main loop. fillDates builds each month from rows made by getOneLineDayLinearLayout,
 * greys out past and unbookable days, and highlights the preselected day. It then sends message 0
 * so the handler can scroll to that day's month. Day cells carry their date as a millisecond tag,
 * which onClick turns back into the result string.
 */
package com.android.yiqiwan.paly.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.BaseActivity;
import com.zaldavex.library.util.DateTimeUtils;
import com.zaldavex.library.util.ScreenUtil;
import com.zaldavex.library.widget.calendar.DatepickerParam;

import java.util.Calendar;
import java.util.HashMap;

/**行程时间/T日期选择
 */
public class SelectPlayDateActivity extends BaseActivity {

    /**
     * Captured when the activity object is constructed; used wherever views, resources or dp
     * conversion need a Context.
     */
    private   Context context= SelectPlayDateActivity.this;


    /**
     * Stays null when the "select_time" extra is absent or empty; then no cell is highlighted,
     * mLinearLayoutSelected stays null and message 0 does not scroll.
     */
    private Calendar selectedCalendar;
    /**
     * Created in fillDates. Message 0 scrolls it, which is safe only because fillDates sends that
     * message after creating it.
     */
    private ScrollView mScrollView;
    /**
     * Month header view of the preselected day, assigned in fillDates. The six months are distinct
     * and compareCal matches year, month and day, so at most one cell can set it.
     */
    public LinearLayout mLinearLayoutSelected;
    /**
     * Bookable dates, keyed by "yyyy-MM-dd" strings as built in fillDates. Only the presence of
     * a key is checked, never its value. The map must be supplied in the "effectives" extra; if it
     * is missing, the lookups in fillDates throw.
     */
    private HashMap<String,String> effectives;

    /**
     * Offset of the selected month header inside the month column, read when message 0 is handled.
     */
    private int scrollHeight=0;
    /**
     * Filled in fillDates with the current date and time as start and a range of 180 days.
     */
    private DatepickerParam mDatepickerParam;




    @Override
    public void setContentView() {
        setContentView(R.layout.activity_select_playdate);
    }

    @Override
    public void init() {

        effectives= (HashMap<String, String>) getIntent().getSerializableExtra("effectives");
        // Optional. When given, it is parsed by DateTimeUtils.getCalendar and later compared by
        // year, month and day only.
        String select_time=getIntent().getStringExtra("select_time");
        if(!TextUtils.isEmpty(select_time)){
            selectedCalendar= DateTimeUtils.getCalendar(select_time);
        }

        findViewById(R.id.back).setOnClickListener(this);
        // The grid is not built here directly. It is requested through the handler, so init
        // returns before any day views exist.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * 回调接收
     */
    private Handler mHandler = new Handler() {

        // Message 1 starts the grid build. Message 0, sent as the last step of fillDates, scrolls
        // to the month of the preselected day.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    if(mLinearLayoutSelected!=null){
                        // getTop is the header's offset within the month column as of the last
                        // layout pass. It is 0 for the first month, and also when no layout has
                        // run yet; in either case no scroll is made.
                        scrollHeight=mLinearLayoutSelected.getTop();
                        if(scrollHeight>0){
                            mScrollView.scrollTo(0,scrollHeight);
                            mScrollView.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
                case 1:
                    // Posting the runnable instead of calling fillDates defers the build by one
                    // more pass of the main loop.
                    mHandler.post(runnable);
                    break;
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            fillDates();
        }
    };


    // 获得一行的日期，有 TextView 组成
    private LinearLayout getOneLineDayLinearLayout() {
        // Builds one week row of seven cells. Each cell is a RelativeLayout whose child 0 is the
        // plain day TextView and whose child 1 is a hidden highlight layer holding its own
        // TextView. fillDates reads cells by exactly these indices, so changing the order of
        // addView calls breaks it.
        LinearLayout lineLayout = new LinearLayout(this);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < 7; i++) {

            // Cell height is the screen width less 10dp and 9dp of horizontal space, split seven
            // ways, so cells come out roughly square. Example: 1080px wide, with dip2px giving 30
            // and 27, is (1080 - 30 - 27) / 7 ≈ 146px.
            float item_width = ((YQWApplication.getScreenWidth()-ScreenUtil.dip2px(context,10)-ScreenUtil.dip2px(context,9))/7);
            // Weight 1 gives the seven cells equal shares of the row width. The height is the
            // value computed above.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) item_width, 1);

            RelativeLayout dayRelativeLayout=new RelativeLayout(context);
            dayRelativeLayout.setLayoutParams(layoutParams);
            // One params object is given to the cell, its day text and its highlight layer, so
            // these 1.5dp margins apply to all three views.
            layoutParams.setMargins(ScreenUtil.dip2px(this, 1.5f),  ScreenUtil.dip2px(this, 1.5f),  ScreenUtil.dip2px(this, 1.5f),  ScreenUtil.dip2px(this, 1.5f));
            /*************************DayTextView各种样式************************************/

            TextView dayTextView = new TextView(this);
            dayTextView.setLayoutParams(layoutParams);
            dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dayTextView.setBackgroundDrawable(getBackGroundDrawable());
            dayTextView.setTextColor(context.getResources().getColor(R.color.black));
            dayTextView.setGravity(Gravity.CENTER);
            // Clicks reach onClick only while the view is enabled, so setEnabled(false) in
            // fillDates is what blocks past or unbookable days.
            dayTextView.setOnClickListener(this);
            dayTextView.setVisibility(View.VISIBLE);


            dayRelativeLayout.addView(dayTextView,0);

            // Highlight layer used only for the preselected day. It starts INVISIBLE, and
            // fillDates shows it and marks it selected so its background switches to the highlight
            // drawable.
            RelativeLayout selectedRelativeLayout=new RelativeLayout(this);
            selectedRelativeLayout.setLayoutParams(layoutParams);
            selectedRelativeLayout.setOnClickListener(this);
            selectedRelativeLayout.setBackgroundDrawable(getBackGroundDrawable());

            TextView selectedTextView=new TextView(this);
            selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            selectedTextView.setId(1);
            selectedTextView.setGravity(Gravity.CENTER);
            selectedTextView.setTextColor(context.getResources().getColor(R.color.black));

            RelativeLayout.LayoutParams mLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            selectedRelativeLayout.addView(selectedTextView,0,mLayoutParams);
            selectedRelativeLayout.setVisibility(View.INVISIBLE);
            dayRelativeLayout.addView(selectedRelativeLayout,1);


            lineLayout.addView(dayRelativeLayout, i);

        }
        return lineLayout;
    }

    /**
     * Handles both day taps and the back button, since the activity is the click listener of every
     * cell view and of R.id.back.
     */
    @Override
    public void onClick(View v) {
        // Only day cells carry a tag, a Long of epoch millis set in fillDates. Untagged views
        // fall through to the id switch below.
        if (v.getTag() != null) {

            // The tag keeps the current time of day, because each day calendar is cloned from the
            // start date. Only year, month and day are read back.
            Calendar calendar=Calendar.getInstance();
            calendar.setTimeInMillis((Long) v.getTag());

            // Adding 100 and keeping the last two digits zero-pads the value: zero-based month 2
            // becomes 3, then "103", then "03". The day is padded the same way, so the string
            // matches the keys checked in fillDates.
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1 +100);
            month=month.substring(month.length()-2,month.length());

            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)+100);
            day=day.substring(day.length()-2,day.length());
            String  depart_date=calendar.get(Calendar.YEAR)+"-"+ month +"-"+day;

            Intent intent=new Intent();
            intent.putExtra("depart_date",depart_date);

            // The caller receives RESULT_OK with depart_date. The back branch below finishes
            // without setting any result.
            setResult(RESULT_OK,intent);
            finish();
        }else {

            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
            }
        }

    }

    /**
     * 比较日期
     * @return 1 则时间calendar1大
     *         -1 则时间calendar2大
     *          0 则相等
     */
    private int compareCal(Calendar calendar1,Calendar calendar2){
        // Compares year, then month, then day, and ignores the time fields. This matters because
        // the start date carries the current clock time and every day cell inherits it, so
        // comparing raw millis would misorder days.
        if(calendar1.get(Calendar.YEAR)>calendar2.get(Calendar.YEAR)){
            return 1;
        }else if(calendar1.get(Calendar.YEAR)<calendar2.get(Calendar.YEAR)){
            return -1;
        }else if(calendar1.get(Calendar.MONTH)>calendar2.get(Calendar.MONTH)){
            return 1;
        }else if(calendar1.get(Calendar.MONTH)<calendar2.get(Calendar.MONTH)){
            return -1;
        }else if(calendar1.get(Calendar.DAY_OF_MONTH)>calendar2.get(Calendar.DAY_OF_MONTH)){
            return 1;
        }else if(calendar1.get(Calendar.DAY_OF_MONTH)<calendar2.get(Calendar.DAY_OF_MONTH)){
            return -1;
        }else {
            return 0;
        }
    }

    /**
     * 日期背景点击亮色处理
     */
    private StateListDrawable getBackGroundDrawable() {
        // State sets are checked in the order they are added, and the first match wins. The empty
        // set matches any state, so it has to come last. An enabled view shows the highlight
        // drawable while pressed or selected and is transparent otherwise; a disabled view is
        // always transparent.
        int pressed = android.R.attr.state_pressed;
        int enabled = android.R.attr.state_enabled;
        int selected = android.R.attr.state_selected;
        StateListDrawable background = new StateListDrawable();
        ColorDrawable enabledColor = new ColorDrawable(
                context.getResources().getColor(
                        android.R.color.transparent));
        Drawable selectedDrawable = context.getResources().getDrawable(
                R.drawable.calendar_seleced_bg);
        ColorDrawable disabledColor = new ColorDrawable(context
                .getResources()
                .getColor(android.R.color.transparent));
        background.addState(new int[]{pressed, enabled}, selectedDrawable);
        background.addState(new int[]{selected, enabled}, selectedDrawable);
        background.addState(new int[]{enabled}, enabledColor);
        background.addState(new int[]{}, disabledColor);
        return background;
    }

    /**
     * 填充日期
     */
    private void fillDates() {
        // Requires effectives to be non-null. Each run adds a new ScrollView to the R.id.ll
        // container, so the grid appears once per call.
        LinearLayout rootLayout= (LinearLayout) findViewById(R.id.ll);
        mScrollView=new ScrollView(this);
        mScrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(mScrollView);
        mDatepickerParam=new DatepickerParam();
        // The start is the current date and time. The today, tomorrow and day-after clones below
        // are used for the relative labels and the past-day check.
        mDatepickerParam.startDate=DateTimeUtils.getCurrentDateTime();
        mDatepickerParam.dateRange=180;

        LinearLayout monthContainer = new LinearLayout(this);
        monthContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        monthContainer.setOrientation(LinearLayout.VERTICAL); // 设置垂直方向
        mScrollView.addView(monthContainer);
        monthContainer.setPadding(ScreenUtil.dip2px(context,5),ScreenUtil.dip2px(context,5),ScreenUtil
                .dip2px(context,5),0);
        Calendar startCalendar = (Calendar) mDatepickerParam.startDate.clone(); //本地开始日期

        Calendar calendarToday=(Calendar) startCalendar.clone();
        Calendar calendarTomorrow=(Calendar) startCalendar.clone();
        calendarTomorrow.add(Calendar.DAY_OF_MONTH,1);

        Calendar calendarTwoMore=(Calendar) startCalendar.clone();
        calendarTwoMore.add(Calendar.DAY_OF_MONTH,2);

        Calendar endCalendar=(Calendar)mDatepickerParam.startDate.clone();
        endCalendar.add(Calendar.DAY_OF_MONTH,mDatepickerParam.dateRange-1);

        // Counts Decembers already drawn; once one has been drawn, every later month shows the
        // next year. The test runs before the increment, so December itself keeps the current
        // year. Example: starting in November, November and December show the current year, and
        // January to April show the following one.
        int decembersDrawn=0;
        for( int i=0;i<6;i++) {


            // The inflated view holds only the year and month labels. The week rows are added
            // after it, as siblings in monthContainer.
            LinearLayout monthLayout = (LinearLayout) View.inflate(context, R.layout.view_select_play_date, null);
            monthContainer.addView(monthLayout,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView yearTextView=(TextView)monthLayout.findViewById(R.id.tv_cal_year);
            TextView monthTextView=(TextView)monthLayout.findViewById(R.id.tv_cal_month);

            Calendar yearCalendar=(Calendar)startCalendar.clone(); //月份所在年份
            Calendar monthCalendar=(Calendar)startCalendar.clone(); //当前月份
           // Calendar.add keeps the day within the target month, so the 31st moved into a 30-day
           // month becomes the 30th and the month never overshoots. The day is reset to 1 below
           // anyway.
           monthCalendar.add(Calendar.MONTH, i);
            if(decembersDrawn>0)
            yearCalendar.add(Calendar.YEAR,1);


            if(monthCalendar.get(Calendar.MONTH)==11)
                decembersDrawn++;

            // MONTH is zero-based, hence the +1 for display.
            monthTextView.setText(monthCalendar.get(Calendar.MONTH)+1+"月");
            yearTextView.setText(yearCalendar.get(Calendar.YEAR)+"年");
            monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
            // Sunday gives 0 and Saturday 6, so column 0 of every row is Sunday. The value is also
            // the number of blank cells before day 1.
            int firstDayOfWeek =monthCalendar.get(Calendar.DAY_OF_WEEK)-1; //获得对应月份的1号是星期几
            int maxDays = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); //获得当前月份的最大值

            // Example: day 1 on a Wednesday (3) in a 31-day month gives ceil(34 / 7) = 5 rows.
            // Every month has at least 28 days, so there are at least 4 rows and the first and
            // last rows are always different rows.
            int rows=(int)Math.ceil((firstDayOfWeek+maxDays)/7.0f); //当前的月份的天数要占多少行


            // The first row starts at column firstDayOfWeek, the last row stops after the month's
            // remaining days, and middle rows are full.
            for (int j = 0; j < rows; j++) {
                LinearLayout oneLineLinearLayout = getOneLineDayLinearLayout();
                if (j == 0) { //表示第一排
                    //循环获得第一排每个天日期
                    for (int k = 0; k < 7; k++) {
                        TextView dayTextView=(TextView)((RelativeLayout)oneLineLinearLayout.getChildAt(k)).getChildAt(0);
                        RelativeLayout selectedRelativeLayout =(RelativeLayout)((RelativeLayout)oneLineLinearLayout.getChildAt(k)).getChildAt(1);
                        TextView selectedTextView=(TextView)selectedRelativeLayout.getChildAt(0);
                        if (k >= firstDayOfWeek) {

                            // Column k maps to day k - firstDayOfWeek + 1. With firstDayOfWeek 3,
                            // column 3 is day 1 and column 6 is day 4.
                            int dayOfMonth = (k - firstDayOfWeek+1);
                            dayTextView.setText(dayOfMonth + "");
                            selectedTextView.setText(dayOfMonth + "");

                            Calendar dayCalendar = (Calendar) monthCalendar.clone();
                            dayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // Zero-padded "yyyy-MM-dd" key for effectives, built the same way as
                            // the result string in onClick.
                            String month = String.valueOf(dayCalendar.get(Calendar.MONTH) + 1 +100);
                            month=month.substring(month.length()-2,month.length());

                            String day = String.valueOf(dayCalendar.get(Calendar.DAY_OF_MONTH)+100);
                            day=day.substring(day.length()-2,day.length());
                            String  depart_date=dayCalendar.get(Calendar.YEAR)+"-"+ month +"-"+day;
                            // The plain text and the highlight layer carry the same millis tag, so
                            // a tap on either reaches the date branch of onClick.
                            dayTextView.setTag(dayCalendar.getTimeInMillis());
                            selectedRelativeLayout.setTag(dayCalendar.getTimeInMillis());


                            // Days before today are greyed out and disabled, so their click
                            // listener no longer fires.
                            if(compareCal(dayCalendar,calendarToday)==-1){
                                dayTextView.setTextColor(getResources().getColor(R.color.frayish__grey));
                                dayTextView.setEnabled(false);
                            }

                            // For today, tomorrow and the day after, a relative label replaces the
                            // number on both views. These labels do not change whether the cell is
                            // enabled.
                            if(compareCal(dayCalendar,calendarToday)==0){
                                dayTextView.setText("今天");
                                selectedTextView.setText("今天");
                                dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            }

                            if(compareCal(dayCalendar,calendarTomorrow)==0){
                                dayTextView.setText("明天");
                                selectedTextView.setText("明天");
                                dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            }

                            if(compareCal(dayCalendar,calendarTwoMore)==0){
                                dayTextView.setText("后天");
                                selectedTextView.setText("后天");
                                dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            }

                            // Only the presence of the key counts. A past day found in the map
                            // turns purple here but stays disabled, because nothing re-enables it.
                            // A day missing from the map is disabled even when it is today.
                            if(effectives.get(depart_date)!=null) {

                                dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                dayTextView.setTextColor(getResources().getColor(R.color.purple));
                            }else{
                                dayTextView.setTextColor(getResources().getColor(R.color.frayish__grey));
                                dayTextView.setEnabled(false);
                            }

                            // The matching day hides its plain text and shows the selected
                            // highlight layer, which has its own click listener and the same tag.
                            if(selectedCalendar!=null&&compareCal(dayCalendar,selectedCalendar)==0){
                                dayTextView.setVisibility(View.INVISIBLE);
                                selectedRelativeLayout.setVisibility(View.VISIBLE);
                                selectedRelativeLayout.setSelected(true);
                                mLinearLayoutSelected=monthLayout;

                            }

                        } else {

                            // Leading blank cells get no tag and stay hidden; their highlight
                            // layer is already INVISIBLE.
                            dayTextView.setVisibility(View.INVISIBLE);
                        }

                    }
                } else if (j == rows - 1) {

                    //最后一排

                    int maxDay = (maxDays - (rows - 2) * 7 -(7-firstDayOfWeek));

                    // The last row holds what is left after the first row's 7 - firstDayOfWeek
                    // days and rows - 2 full middle rows. Example: a 31-day month starting on a
                    // Wednesday with 5 rows leaves 31 - 21 - 4 = 6, so columns 0 to 5 hold days 26
                    // to 31.
                    for (int k = 0; k < 7; k++) {
                        TextView dayTextView=(TextView)((RelativeLayout)oneLineLinearLayout.getChildAt(k)).getChildAt(0);
                        RelativeLayout selectedRelativeLayout =(RelativeLayout)((RelativeLayout)oneLineLinearLayout.getChildAt(k)).getChildAt(1);
                        TextView selectedTextView=(TextView)selectedRelativeLayout.getChildAt(0);
                        if (k < maxDay) {

                            // Days placed before this row (first row plus j - 1 full rows) plus k
                            // + 1.
                            int dayOfMonth=(7-firstDayOfWeek) + (j - 1) * 7 + k + 1;
                            dayTextView.setText(dayOfMonth + "");
                            selectedTextView.setText(dayOfMonth + "");
                            Calendar dayCalendar = (Calendar) monthCalendar.clone();
                            dayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            String month = String.valueOf(dayCalendar.get(Calendar.MONTH) + 1 +100);
                            month=month.substring(month.length()-2,month.length());

                            String day = String.valueOf(dayCalendar.get(Calendar.DAY_OF_MONTH)+100);
                            day=day.substring(day.length()-2,day.length());
                            String  depart_date=dayCalendar.get(Calendar.YEAR)+"-"+ month +"-"+day;
                            dayTextView.setTag(dayCalendar.getTimeInMillis());
                            selectedRelativeLayout.setTag(dayCalendar.getTimeInMillis());

                            if(compareCal(dayCalendar,calendarToday)==-1){
                                dayTextView.setTextColor(getResources().getColor(R.color.frayish__grey));
                                dayTextView.setEnabled(false);
                            }
                            if(compareCal(dayCalendar,calendarToday)==0){
                                dayTextView.setText("今天");
                                selectedTextView.setText("今天");
                                dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            }
                            if(compareCal(dayCalendar,calendarTomorrow)==0){
                                dayTextView.setText("明天");
                                selectedTextView.setText("明天");
                                dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            }

                            if(compareCal(dayCalendar,calendarTwoMore)==0){
                                dayTextView.setText("后天");
                                selectedTextView.setText("后天");
                                dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            }

                            if(effectives.get(depart_date)!=null) {

                                dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                dayTextView.setTextColor(getResources().getColor(R.color.purple));
                            }else{
                                dayTextView.setTextColor(getResources().getColor(R.color.frayish__grey));
                                dayTextView.setEnabled(false);
                            }

                            if(selectedCalendar!=null&&compareCal(dayCalendar,selectedCalendar)==0){
                                dayTextView.setVisibility(View.INVISIBLE);
                                selectedRelativeLayout.setVisibility(View.VISIBLE);
                                selectedRelativeLayout.setSelected(true);
                                mLinearLayoutSelected=monthLayout;

                            }
                        } else {

                            // Trailing cells past the month's last day stay blank and untagged.
                            dayTextView.setVisibility(View.INVISIBLE);

                        }
                    }

                } else { //剩下中间的行

                    for (int k = 0; k < 7; k++) {

                        TextView dayTextView=(TextView)((RelativeLayout)oneLineLinearLayout.getChildAt(k)).getChildAt(0);
                        RelativeLayout selectedRelativeLayout =(RelativeLayout)((RelativeLayout)oneLineLinearLayout.getChildAt(k)).getChildAt(1);
                        TextView selectedTextView=(TextView)selectedRelativeLayout.getChildAt(0);
                        // Middle rows are always full, so no bounds check is needed. Example: with
                        // firstDayOfWeek 3, row 1 column 0 is 4 + 0 + 0 + 1 = 5.
                        int  dayOfMonth = (7-firstDayOfWeek) + (j - 1) * 7 + k + 1;
                        dayTextView.setText(dayOfMonth + "");
                        selectedTextView.setText(dayOfMonth + "");
                        Calendar dayCalendar = (Calendar) monthCalendar.clone();
                        dayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String month = String.valueOf(dayCalendar.get(Calendar.MONTH) + 1 +100);
                        month=month.substring(month.length()-2,month.length());

                        String day = String.valueOf(dayCalendar.get(Calendar.DAY_OF_MONTH)+100);
                        day=day.substring(day.length()-2,day.length());
                        String  depart_date=dayCalendar.get(Calendar.YEAR)+"-"+ month +"-"+day;
                        dayTextView.setTag(dayCalendar.getTimeInMillis());
                        selectedRelativeLayout.setTag(dayCalendar.getTimeInMillis());
                        if(compareCal(dayCalendar,calendarToday)==-1){
                            dayTextView.setTextColor(getResources().getColor(R.color.frayish__grey));
                            dayTextView.setEnabled(false);
                        }
                        if(compareCal(dayCalendar,calendarToday)==0){
                            dayTextView.setText("今天");
                            selectedTextView.setText("今天");
                            dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                        }

                        if(compareCal(dayCalendar,calendarTomorrow)==0){
                            dayTextView.setText("明天");
                            selectedTextView.setText("明天");
                            dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                        }

                        if(compareCal(dayCalendar,calendarTwoMore)==0){
                            dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            dayTextView.setText("后天");
                            selectedTextView.setText("后天");

                        }

                        if(effectives.get(depart_date)!=null) {

                            dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            dayTextView.setTextColor(getResources().getColor(R.color.purple));
                        }else{
                            dayTextView.setTextColor(getResources().getColor(R.color.frayish__grey));
                            dayTextView.setEnabled(false);
                        }

                        if(selectedCalendar!=null&&compareCal(dayCalendar,selectedCalendar)==0){
                            dayTextView.setVisibility(View.INVISIBLE);
                            selectedRelativeLayout.setVisibility(View.VISIBLE);
                            selectedRelativeLayout.setSelected(true);
                            mLinearLayoutSelected=monthLayout;

                        }
                    }
                }
                // Because rows go into monthContainer after the inflated header, scrolling to the
                // header's top shows the month title followed by its rows.
                monthContainer.addView(oneLineLinearLayout);
            }
        }
        // Drops any still-pending post of the runnable before requesting the scroll.
        mHandler.removeCallbacks(runnable);
        // Sent only after all six months exist, so message 0 sees the final mLinearLayoutSelected.
        mHandler.sendEmptyMessage(0);
    }
}
