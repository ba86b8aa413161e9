package com.talmelio.v2.basecal.model;

/**
 * Three ints, as DateDiff fills them: years (first), months (second) and days (third).
 */
public class ThreeValues {
    private int firstValue;
    private int secondValue;
    private int thirdValue;

    public int getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    public int getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(int thirdValue) {
        this.thirdValue = thirdValue;
    }
}
