package com.talmelio.v2.help.database.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Plain holder for the holiday list: holiday ids, date labels and special-holiday types by index,
 * and the number of holidays already passed. Each field stays null, or zero for passedHolidays,
 * until its setter runs, and getters hand back the stored instances themselves.
 */
public class SparseTables {
    private SparseArray<String> holidays;
    private SparseArray<String> dates;
    private SparseIntArray specialHolidays;
    private int passedHolidays;

    public int getPassedHolidays() {
        return passedHolidays;
    }

    public void setPassedHolidays(int passedHolidays) {
        this.passedHolidays = passedHolidays;
    }

    public void setHolidays(SparseArray<String> holidays) {
        this.holidays = holidays;
    }

    public void setSpecialHolidays(SparseIntArray specialHolidays) {
        this.specialHolidays = specialHolidays;
    }

    public SparseArray<String> getHolidays() {
        return holidays;
    }

    public void setDates(SparseArray<String> dates) {
        this.dates = dates;
    }

    public SparseArray<String> getDates() {
        return dates;
    }

    public SparseIntArray getSpecialHolidays() {
        return specialHolidays;
    }
}
