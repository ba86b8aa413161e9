/*
 * Holds a nakshatra index fixed at construction, plus optional start and end times as
 * SimpleDateHourMin. The times stay null until set, and toString then prints them as "null".
 */
package com.talmelio.calendar.panchang;

public class Nakshatra {
    private int index;
    private SimpleDateHourMin startTime;
    private SimpleDateHourMin endTime;

    public Nakshatra(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setStartTime(SimpleDateHourMin startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(SimpleDateHourMin endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "Nakshatra{" +
                "index=" + index +
                ", startSimpleDateHourMin=" + startTime +
                ", endSimpleDateHourMin=" + endTime +
                '}';
    }
}
