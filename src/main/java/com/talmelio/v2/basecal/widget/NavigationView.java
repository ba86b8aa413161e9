/*
 * Holds a month picker, a year picker and two parallel navigation states, primary and secondary,
 * each with its own month labels, year labels and current month and year. regionalEnglishNav
 * chooses which state refreshPickers loads into the pickers. initPickers must run first, and the
 * chosen state's arrays, resources and current values must be set before refreshPickers, which
 * does nothing until initPickers has run. Nothing in this class writes picker changes back into
 * the current values, so callers read the pickers to learn what the user chose.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.talmelio.basecal.AppResourceIds;

public class NavigationView extends LinearLayout {

    /**
     * Both come from the inflated layout in initPickers, or from the setters below.
     */
    private NumberPicker monthPicker, yearPicker;

    private int currentPrimaryMonth;

    private int currentPrimaryYear;

    private int currentSecondaryMonth;

    private int currentSecondaryYear;

    /**
     * Label arrays for the year picker, one per state; a 3-entry array gives the picker a maximum
     * of 2.
     */
    private String[] primaryYears, secondaryYears;

    /**
     * String-array resource ids for the month labels, read again on every refresh.
     */
    private int primaryMonthRes, secondaryMonthRes;

    private boolean regionalEnglishNav;

    /**
     * Set only by initPickers, and it keeps refreshPickers from touching unbound pickers.
     */
    private boolean initialized;

    public NavigationView(Context context) {
        super(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isRegionalEnglishNav() {
        return regionalEnglishNav;
    }

    public void initPickers() {
        monthPicker = (NumberPicker) findViewById(AppResourceIds.id.month_picker);
        yearPicker = (NumberPicker) findViewById(AppResourceIds.id.year_picker);
        initialized = true;
    }

    public void refreshPickers() {
        if (!initialized)
            return;

        // The two years arrays differ in length, so the old labels go before the range changes
        // and the new ones come within the new range.
        yearPicker.setDisplayedValues(null);
        if (isRegionalEnglishNav()) {
            // The month picker's range is left as it is, so each month array must have at least as
            // many entries as that range holds.
            monthPicker.setDisplayedValues(getResources().
                    getStringArray(secondaryMonthRes));
            yearPicker.setMaxValue(secondaryYears.length - 1);
            yearPicker.setDisplayedValues(secondaryYears);
            yearPicker.setValue(currentSecondaryYear);
            monthPicker.setValue(currentSecondaryMonth);
        } else {
            monthPicker.setDisplayedValues(getResources().
                    getStringArray(primaryMonthRes));
            yearPicker.setMaxValue(primaryYears.length - 1);
            yearPicker.setDisplayedValues(primaryYears);
            yearPicker.setValue(currentPrimaryYear);
            monthPicker.setValue(currentPrimaryMonth);
        }
    }

    public int getCurrentPrimaryMonth() {
        return currentPrimaryMonth;
    }

    public int getCurrentPrimaryYear() {
        return currentPrimaryYear;
    }

    public int getCurrentSecondaryMonth() {
        return currentSecondaryMonth;
    }

    public int getCurrentSecondaryYear() {
        return currentSecondaryYear;
    }

    public NumberPicker getMonthPicker() {
        return monthPicker;
    }

    public int getPrimaryMonthRes() {
        return primaryMonthRes;
    }

    public String[] getPrimaryYears() {
        return primaryYears;
    }

    public int getSecondaryMonthRes() {
        return secondaryMonthRes;
    }

    public String[] getSecondaryYears() {
        return secondaryYears;
    }

    public NumberPicker getYearPicker() {
        return yearPicker;
    }

    /**
     * The setters only store values; the pickers show them only after refreshPickers runs.
     */
    public void setCurrentPrimaryMonth(int currentPrimaryMonth) {
        this.currentPrimaryMonth = currentPrimaryMonth;
    }

    public void setCurrentPrimaryYear(int currentPrimaryYear) {
        this.currentPrimaryYear = currentPrimaryYear;
    }

    public void setCurrentSecondaryMonth(int currentSecondaryMonth) {
        this.currentSecondaryMonth = currentSecondaryMonth;
    }

    public void setCurrentSecondaryYear(int currentSecondaryYear) {
        this.currentSecondaryYear = currentSecondaryYear;
    }

    /**
     * Replacing a picker here does not set initialized, so refreshPickers still waits for
     * initPickers.
     */
    public void setMonthPicker(NumberPicker monthPicker) {
        this.monthPicker = monthPicker;
    }

    public void setPrimaryMonthRes(int primaryMonthRes) {
        this.primaryMonthRes = primaryMonthRes;
    }

    public void setPrimaryYears(String[] primaryYears) {
        this.primaryYears = primaryYears;
    }

    public void setRegionalEnglishNav(boolean regionalEnglishNav) {
        this.regionalEnglishNav = regionalEnglishNav;
    }

    public void setSecondaryMonthRes(int secondaryMonthRes) {
        this.secondaryMonthRes = secondaryMonthRes;
    }

    public void setSecondaryYears(String[] secondaryYears) {
        this.secondaryYears = secondaryYears;
    }

    public void setYearPicker(NumberPicker yearPicker) {
        this.yearPicker = yearPicker;
    }
}
