/*
 * Carries one computed span; every field is set separately, so nothing here keeps the fields
 * consistent with each other. By the class's own definition, days equals weeks times seven plus
 * extraDays: 17 days gives 2 weeks and 3 extra days.
 */
package com.talmelio.v2.basecal.model;

/**
 * A day span as DateDiff fills it: days is the day count, weeks the whole weeks and extraDays the
 * days left over; hours, minutes and seconds hold the span in those units.
 */
public class RangeRecord {
    private int days;
    private int weeks;
    private int extraDays;
    /**
     * These are long because the seconds count of a long span passes the int limit: 25,000 days is
     * 2,160,000,000 seconds, above 2,147,483,647.
     */
    private long hours;
    private long minutes;
    private long seconds;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getWeeks() {
        return weeks;
    }

    public void setWeeks(int weeks) {
        this.weeks = weeks;
    }

    public int getExtraDays() {
        return extraDays;
    }

    public void setExtraDays(int extraDays) {
        this.extraDays = extraDays;
    }

    public long getHours() {
        return hours;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }

    public long getMinutes() {
        return minutes;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }
}
