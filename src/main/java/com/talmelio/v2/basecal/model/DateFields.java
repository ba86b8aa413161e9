/*
 * Plain mutable holder with no checks: every field starts at 0 and takes whatever its setter is
 * given. CalendarDisplay uses monthIndex and altMonthIndex as zero-based indexes into month-name
 * arrays, so they must stay between 0 and the array length minus one.
 */
package com.talmelio.v2.basecal.model;

/**
 * One date in two calendars, as CalendarCalculator fills it. dayIndex, altMonthIndex and
 * yearIndex hold the primary calendar (the local one in local and CALBD builds, Gregorian
 * otherwise); altDayIndex, monthIndex and altYearIndex the secondary one; eraYearIndex the
 * Shakabda year.
 */
public class DateFields {
    private int dayIndex;
    private int monthIndex;
    private int yearIndex;
    private int altDayIndex;
    /**
     * Despite the Alt prefix, this is the primary calendar's month; CalendarDisplay.getMonthIndex
     * returns it.
     */
    private int altMonthIndex;
    private int altYearIndex;
    /**
     * Read only for the Shakabda year text in edition builds.
     */
    private int eraYearIndex;

    public int getDayIndex() {
        return dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public int getMonthIndex() {
        return monthIndex;
    }

    public void setMonthIndex(int monthIndex) {
        this.monthIndex = monthIndex;
    }

    public int getYearIndex() {
        return yearIndex;
    }

    public void setYearIndex(int yearIndex) {
        this.yearIndex = yearIndex;
    }

    public int getAltDayIndex() {
        return altDayIndex;
    }

    public void setAltDayIndex(int altDayIndex) {
        this.altDayIndex = altDayIndex;
    }

    public int getAltMonthIndex() {
        return altMonthIndex;
    }

    public void setAltMonthIndex(int altMonthIndex) {
        this.altMonthIndex = altMonthIndex;
    }

    public int getAltYearIndex() {
        return altYearIndex;
    }

    public void setAltYearIndex(int altYearIndex) {
        this.altYearIndex = altYearIndex;
    }

    public int getEraYearIndex() {
        return eraYearIndex;
    }

    public void setEraYearIndex(int eraYearIndex) {
        this.eraYearIndex = eraYearIndex;
    }
}
