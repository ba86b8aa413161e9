/*
 * Holds a tithi index fixed at construction, with start and end times and a spanning flag.
 * buildTithis sets spanning for special muhurtas and gives those tithis an end whose fields are
 * all zero instead of a clock time.
 */
package com.talmelio.calendar.panchang;

public class Tithi {
    private int index;
    private SimpleDateHourMin start;
    private SimpleDateHourMin end;
    private boolean spanning;

    public Tithi(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setStart(SimpleDateHourMin start) {
        this.start = start;
    }

    public void setSpanning(boolean spanning) {
        this.spanning = spanning;
    }

    public SimpleDateHourMin getEnd() {
        return end;
    }

    public void setEnd(SimpleDateHourMin end) {
        this.end = end;
    }

    public SimpleDateHourMin getStart() {
        return start;
    }

    public boolean isSpanning() {
        return spanning;
    }
}
