package com.talmelio.calendar.panchang;

/**
 * start, end and nakshatra stay null until set, and day defaults to 0.
 */
public class Almanac {
    private int index;
    private int day;
    private Tithi start;
    private Tithi end;
    private int karanaIndex;
    private Nakshatra nakshatra;

    public int getDay() {
        return day;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNakshatra(Nakshatra nakshatra) {
        this.nakshatra = nakshatra;
    }

    public void setStart(Tithi start) {
        this.start = start;
    }

    public Tithi getStart() {
        return start;
    }

    public void setKaranaIndex(int karanaIndex) {
        this.karanaIndex = karanaIndex;
    }

    public Tithi getEnd() {
        return end;
    }

    public void setEnd(Tithi end) {
        this.end = end;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public Nakshatra getNakshatra() {
        return nakshatra;
    }
}
