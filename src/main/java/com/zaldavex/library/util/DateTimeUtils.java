package com.zaldavex.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the app's screens pass them: "yyyy-MM-dd" text and Calendars.
 */
public class DateTimeUtils {

	/**
	 * The day of a "yyyy-MM-dd" text (anything after the day is ignored), or null when it is not
	 * one.
	 */
	public static Calendar getCalendar(String text) {
		// A new format on each call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Strict, so "2024-02-30" gives null instead of rolling into March.
		format.setLenient(false);
		try {
			Calendar calendar = Calendar.getInstance();
			// The result is 00:00 of that day in the default time zone.
			calendar.setTime(format.parse(text));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	/** Now. */
	public static Calendar getCurrentDateTime() {
		return Calendar.getInstance();
	}
}
