/*
 * Immutable pair: both values are set once in the constructor and have no setters, and nothing
 * here checks either value.
 */
package com.talmelio.v2.help.database.model;

/**
 * The first month key of a month table and the number of months it holds.
 */
public class CalMeta {

    private final String firstKey;
    private final int count;

    public CalMeta(String firstKey, int count) {
        this.firstKey = firstKey;
        this.count = count;
    }

    public String getFirstKey() {
        return firstKey;
    }

    public int getCount() {
        return count;
    }
}
