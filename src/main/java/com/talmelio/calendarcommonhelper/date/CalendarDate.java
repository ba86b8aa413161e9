/*
 * Immutable day, 0-based month and year with no calendar rules of its own. Values are stored as
 * given, without any checks.
 */
package com.talmelio.calendarcommonhelper.date;

/**
 * A plain date value: day of month, 0-based month index and year, in whatever calendar the caller
 * uses (the 2x1 widget preview passes a local sample date).
 */
public class CalendarDate {
    private final int day;
    private final int month;
    private final int year;

    public CalendarDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }
}
