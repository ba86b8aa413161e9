/*
 * Holds an index, a duration and a special flag. buildTithis turns each one into a Tithi, reading
 * duration as seconds after sunrise unless special is set.
 */
package com.talmelio.calendar.panchang;

public class Muhurta {
    private int index;
    private boolean special;
    private int duration;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSpecial() {
        return special;
    }

    public int getDuration() {
        return duration;
    }
}
