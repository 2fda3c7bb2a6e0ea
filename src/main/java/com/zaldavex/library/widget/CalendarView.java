package com.zaldavex.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * A month calendar drawn in code: a row of weekday names (Sunday first) over a grid of 6 weeks.
 * Days of the neighbouring months are shown grey and cannot be tapped. A tap on a day of the
 * month on show selects it and is reported to the OnItemClickListener; whether the date is
 * acceptable is for the listener to decide.
 */
public class CalendarView extends View {

	/**
	 * Tells which day was tapped. In single mode the start and end dates are both the tapped
	 * day; in select-more mode the first tap starts a range (end null) and the second ends it.
	 * downDate is always the tapped day, at 00:00.
	 */
	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	private static final int COLUMNS = 7;
	/**
	 * Six rows always fit a month: at most 6 leading days plus 31 days is 37 of 42 cells.
	 */
	private static final int ROWS = 6;
	/**
	 * The order follows DAY_OF_WEEK - SUNDAY, which is also the count of leading cells.
	 */
	private static final String[] WEEK_TEXT = { "日", "一", "二", "三", "四", "五", "六" };

	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_WEEK_TEXT = Color.parseColor("#999999");
	private static final int COLOR_OTHER_MONTH = Color.parseColor("#CCCCCC");
	private static final int COLOR_TODAY = Color.parseColor("#FF6600");
	private static final int COLOR_SELECTED_BG = Color.parseColor("#2E9E6B");
	private static final int COLOR_SELECTED_TEXT = Color.WHITE;
	private static final int COLOR_LINE = Color.parseColor("#E5E5E5");

	/** A date in the month on show; paging moves it by whole months. */
	private Date curDate;
	/**
	 * Set at 00:00 in calculateCells, so it changes only when the month on show is set or moved.
	 */
	private Date today;
	private Date selectedStartDate;
	private Date selectedEndDate;
	private boolean selectMore;
	private OnItemClickListener onItemClickListener;

	/** The day (at 00:00) in each cell of the grid, row by row. */
	private final Date[] cells = new Date[ROWS * COLUMNS];
	/** Cells monthStart (inclusive) to monthEnd (exclusive) belong to the month on show. */
	private int monthStart;
	private int monthEnd;
	/**
	 * The cell under the finger at ACTION_DOWN, or -1. A tap counts only when the finger lifts in
	 * the same cell.
	 */
	private int downIndex = -1;

	private Paint textPaint;
	private Paint bgPaint;
	private Paint linePaint;
	private float weekHeight;
	private float cellWidth;
	private float cellHeight;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// scaledDensity makes the text follow the user's font size setting.
		float density = getResources().getDisplayMetrics().scaledDensity;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(15 * density);
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(COLOR_SELECTED_BG);
		linePaint = new Paint();
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(1);
		curDate = new Date();
		calculateCells();
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/**
	 * Shows the month of the given date. A null date shows the current month.
	 */
	public void setCalendarData(Date date) {
		curDate = date == null ? new Date() : date;
		calculateCells();
		invalidate();
	}

	/**
	 * The month on show as "yyyy-MM", e.g. "2024-05".
	 */
	public String getYearAndmonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0.
		int month = calendar.get(Calendar.MONTH) + 1;
		return year + "-" + (month < 10 ? "0" + month : String.valueOf(month));
	}

	/**
	 * Shows the previous month and returns it as "yyyy-MM".
	 */
	public String clickLeftMonth() {
		return moveMonth(-1);
	}

	/**
	 * Shows the next month and returns it as "yyyy-MM".
	 */
	public String clickRightMonth() {
		return moveMonth(1);
	}

	public Date getCurDate() {
		return curDate;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private String moveMonth(int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, amount);
		curDate = calendar.getTime();
		calculateCells();
		invalidate();
		return getYearAndmonth();
	}

	private void calculateCells() {
		Calendar calendar = Calendar.getInstance();
		// today must be at 00:00 to equal a cell's Date in onDraw.
		clearTime(calendar);
		today = calendar.getTime();

		calendar.setTime(curDate);
		clearTime(calendar);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Grey cells before the 1st: a month starting on Wednesday gives 4 - 1 = 3.
		monthStart = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// With 3 leading cells and 31 days, monthEnd is 34, so cells 3 to 33 hold the month.
		monthEnd = monthStart + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Back to the Sunday that opens the first row.
		calendar.add(Calendar.DAY_OF_MONTH, -monthStart);
		for (int i = 0; i < cells.length; i++) {
			// getTime returns a new Date, so each cell holds its own object.
			cells[i] = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private static void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// UNSPECIFIED carries no usable size, so the screen width is used.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		float cell = width / (float) COLUMNS * 0.8f;
		// A cell is 0.8 of a column tall and the weekday row is 0.7 of a cell: width 700 gives 80
		// per cell and a height of 56 + 480 = 536.
		int height = (int) (cell * 0.7f + cell * ROWS);
		// resolveSize lets an exact or at-most parent height win.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cellWidth = w / (float) COLUMNS;
		// The height splits into 6 rows plus a weekday row 0.7 of a row tall: 536 / 6.7 = 80.
		cellHeight = h / (ROWS + 0.7f);
		weekHeight = cellHeight * 0.7f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so the text is centred vertically on the given y.
		float textOffset = -(fm.ascent + fm.descent) / 2;

		textPaint.setColor(COLOR_WEEK_TEXT);
		for (int i = 0; i < COLUMNS; i++) {
			canvas.drawText(WEEK_TEXT[i], cellWidth * (i + 0.5f), weekHeight / 2 + textOffset, textPaint);
		}
		canvas.drawLine(0, weekHeight, getWidth(), weekHeight, linePaint);

		float radius = Math.min(cellWidth, cellHeight) * 0.4f;
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < cells.length; i++) {
			float cx = cellWidth * (i % COLUMNS + 0.5f);
			// Integer division gives the row.
			float cy = weekHeight + cellHeight * (i / COLUMNS + 0.5f);
			boolean inMonth = i >= monthStart && i < monthEnd;
			// Grey days never show as selected, even inside a range.
			boolean selected = inMonth && isSelected(cells[i]);
			if (selected) {
				canvas.drawCircle(cx, cy, radius, bgPaint);
				textPaint.setColor(COLOR_SELECTED_TEXT);
			} else if (!inMonth) {
				textPaint.setColor(COLOR_OTHER_MONTH);
			} else if (cells[i].equals(today)) {
				textPaint.setColor(COLOR_TODAY);
			} else {
				textPaint.setColor(COLOR_TEXT);
			}
			calendar.setTime(cells[i]);
			canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), cx, cy + textOffset, textPaint);
		}
	}

	/**
	 * A single day while end is null; otherwise an inclusive range. select keeps start no later
	 * than end.
	 */
	private boolean isSelected(Date date) {
		if (selectedStartDate == null) {
			return false;
		}
		if (selectedEndDate == null) {
			return date.equals(selectedStartDate);
		}
		return !date.before(selectedStartDate) && !date.after(selectedEndDate);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downIndex = getIndex(event.getX(), event.getY());
			// Returning true on ACTION_DOWN is what brings the ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			int upIndex = getIndex(event.getX(), event.getY());
			// Lifting in another cell, or outside the month, drops the tap.
			if (downIndex != -1 && upIndex == downIndex) {
				select(cells[upIndex]);
			}
			downIndex = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			downIndex = -1;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * The cell under the point, or -1 when it is outside the days of the month on show.
	 */
	private int getIndex(float x, float y) {
		// Sizes are 0 before onSizeChanged. Points above the weekday line are not days.
		if (cellWidth <= 0 || cellHeight <= 0 || x < 0 || y < weekHeight) {
			return -1;
		}
		// x < 0 is checked first because a small negative quotient casts to 0, not -1.
		int column = (int) (x / cellWidth);
		int row = (int) ((y - weekHeight) / cellHeight);
		if (column >= COLUMNS || row >= ROWS) {
			return -1;
		}
		int index = row * COLUMNS + column;
		// Grey days of other months return -1, so they cannot be tapped.
		return index >= monthStart && index < monthEnd ? index : -1;
	}

	private void select(Date date) {
		if (!selectMore) {
			selectedStartDate = date;
			selectedEndDate = date;
		} else if (selectedStartDate == null || selectedEndDate != null) {
			selectedStartDate = date;
			selectedEndDate = null;
		} else if (date.before(selectedStartDate)) {
			selectedEndDate = selectedStartDate;
			selectedStartDate = date;
		} else {
			// Tapping the start day again gives start == end.
			selectedEndDate = date;
		}
		invalidate();
		if (onItemClickListener != null) {
			// These are the grid's own Date objects, so the listener must not modify them.
			onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, date);
		}
	}
}
