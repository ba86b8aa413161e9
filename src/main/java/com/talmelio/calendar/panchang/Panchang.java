package com.talmelio.calendar.panchang;

import android.util.SparseArray;

/**
 * Stores triplets and days as given; the getters return the same references, and both are null
 * until set.
 */
public class Panchang {
    private SparseArray<Triplet> triplets;
    private int[] days;

    public void setTriplets(SparseArray<Triplet> triplets) {
        this.triplets = triplets;
    }

    public void setDays(int[] days) {
        this.days = days;
    }

    public int[] getDays() {
        return days;
    }

    public SparseArray<Triplet> getTriplets() {
        return triplets;
    }
}
