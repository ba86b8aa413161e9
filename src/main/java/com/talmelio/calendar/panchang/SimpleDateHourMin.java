/*
 * Holds a wall-clock time. Hour and minute are fixed by the constructor, while date, month, year
 * and dayOfWeek are set afterwards and stay 0 until then. toSimpleDateHourMin fills it from
 * Calendar fields, so month follows Calendar's 0-based numbering and dayOfWeek uses 1 for Sunday.
 * toCalendar reads it back the same way.
 */
package com.talmelio.calendar.panchang;

public class SimpleDateHourMin {
    private int hour;
    private int minute;
    /**
     * This is 1-based when filled from a Calendar. buildTithis stores 0 here for tithis built from
     * special muhurtas.
     */
    private int date;
    private int month;
    private int year;
    private int dayOfWeek;

    public SimpleDateHourMin(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getMinute() {
        return minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDate() {
        return date;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getYear() {
        return year;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    @Override
    public String toString() {
        return "SimpleDateHourMin{" +
                "hour=" + hour +
                ", min=" + minute +
                ", dayOfWeek=" + dayOfWeek +
                ", date=" + date +
                ", month=" + month +
                ", year=" + year +
                '}';
    }
}
