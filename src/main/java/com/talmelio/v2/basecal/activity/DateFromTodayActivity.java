/*
 * Reuses the whole date calculator screen with its type fixed at 2, so only the target date is
 * picked.
 */
package com.talmelio.v2.basecal.activity;

/**
 * The gap between today and one picked date, in years, months and days and in days and weeks.
 */
public class DateFromTodayActivity extends DateCalculatorActivity {

    @Override
    protected int getCalculatorType() {
        return 2;
    }
}
