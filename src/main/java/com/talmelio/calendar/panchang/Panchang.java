package com.talmelio.calendar.panchang;

import android.util.SparseArray;

/**
 * Stores triplets and ids as given; the getters return the same references, and both are null
 * until set.
 */
public class Panchang {
    private SparseArray<Triplet> triplets;
    private int[] ids;

    public void setTriplets(SparseArray<Triplet> triplets) {
        this.triplets = triplets;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public int[] getIds() {
        return ids;
    }

    public SparseArray<Triplet> getTriplets() {
        return triplets;
    }
}
