/*
 * Plain holder for one month record's numbers, filled by CalendarCalculator.parseMonth; setters
 * store values without checks, and byte fields hold only -128 to 127.
 */
package com.talmelio.v2.basecal.model2;

public class CalendarMonth {
    private byte firstWeekday;
    private byte daysInMonth;
    private byte prevMonthDays;
    /**
     * Gregorian day on which the local month begins, read from "s"; day counts in
     * CalendarCalculator start from it.
     */
    private byte startDay;
    /**
     * Read from "t"; a day count past it belongs to the next local month.
     */
    private byte startIndex;

    /**
     * buildFromMonthData stores the Gregorian year and month here, while toCalendar reads them as
     * a local year and month.
     */
    private int year;
    private int month;
    private String name;
    private String[] weekNames;

    public int getFirstWeekday() {
        return firstWeekday;
    }

    public void setFirstWeekday(byte firstWeekday) {
        this.firstWeekday = firstWeekday;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeekNames(String[] weekNames) {
        this.weekNames = weekNames;
    }

    public int getDaysInMonth() {
        return daysInMonth;
    }

    public void setDaysInMonth(byte daysInMonth) {
        this.daysInMonth = daysInMonth;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public byte getPrevMonthDays() {
        return prevMonthDays;
    }

    public void setPrevMonthDays(byte prevMonthDays) {
        this.prevMonthDays = prevMonthDays;
    }

    public byte getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(byte startIndex) {
        this.startIndex = startIndex;
    }

    public byte getStartDay() {
        return startDay;
    }

    public void setStartDay(byte startDay) {
        this.startDay = startDay;
    }

    public String[] getWeekNames() {
        return weekNames;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
