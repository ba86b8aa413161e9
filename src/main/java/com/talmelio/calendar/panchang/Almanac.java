/*
 * Holds a weekday, sun and moon rashi numbers, a starting and an ending Tithi, and a Nakshatra.
 * Other code fills it through the setters and reads back the rashi, Tithi and Nakshatra values.
 * The object only stores what it is given and computes nothing.
 */
package com.talmelio.calendar.panchang;

/**
 * start, end and nakshatra stay null until set, and moonRashi defaults to 0.
 */
public class Almanac {
    private int weekday;
    private int moonRashi;
    private Tithi start;
    private Tithi end;
    private int sunRashi;
    private Nakshatra nakshatra;

    public int getMoonRashi() {
        return moonRashi;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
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

    public void setSunRashi(int sunRashi) {
        this.sunRashi = sunRashi;
    }

    public Tithi getEnd() {
        return end;
    }

    public void setEnd(Tithi end) {
        this.end = end;
    }

    public void setMoonRashi(int moonRashi) {
        this.moonRashi = moonRashi;
    }

    public Nakshatra getNakshatra() {
        return nakshatra;
    }
}
