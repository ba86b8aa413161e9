package com.talmelio.v2.basecal.model;

/**
 * A day span as DateDiff fills it: span is the day count, startRow the whole weeks and
 * startColumn the days left over; startMillis, endMillis and durationMillis hold the span in
 * hours, minutes and seconds.
 */
public class RangeRecord {
    private int span;
    private int startRow;
    private int startColumn;
    private long startMillis;
    private long endMillis;
    private long durationMillis;

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }
}
