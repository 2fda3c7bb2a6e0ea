package com.zaldavex.library.widget.calendar;

import java.util.Calendar;

/**
 * What a date picker offers: the days from startDate on, dateRange of them.
 */
public class DatepickerParam {
	/**
	 * Public and unset by default: startDate is null and dateRange 0 until a caller fills them.
	 */
	public Calendar startDate;
	public int dateRange;
}
