package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * A server date as its JSON carries it: the java.util.Date fields time, date, day, month, year.
 */
public class ProductTime extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Epoch milliseconds; callers store -1 when the server sent none.
     */
    private long time;
    /**
     * Day of the month.
     */
    private int date;
    /**
     * Day of the week, 0 = Sunday.
     */
    private int day;
    /**
     * 0-based month.
     */
    private int month;
    /**
     * Years since 1900.
     */
    private int year;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
