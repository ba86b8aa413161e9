/*
 * Measures the gap between two dates in two forms: diffYearsMonthsDays returns years, months and
 * days in a Triplet (first, second, third), and diffWeeksDays returns a total day count with week,
 * hour, minute and second equivalents in a RangeRecord. Both first move each argument to midnight
 * with startOfDay and return all zeros when isSameDay matches. Where order matters, they swap the
 * pair so start is the earlier date. formatDate separately renders one date from resource name
 * arrays and BengaliDigits, and the singleton keeps no other state.
 */
package com.talmelio.v2.basecal.calendar2;

import android.content.Context;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.v2.basecal.model.RangeRecord;
import com.talmelio.calendar.panchang.Triplet;

import java.util.Calendar;
import java.util.Locale;

public class DateDiff
{
    private static final DateDiff instance = new DateDiff();

    private DateDiff() {
    }

    public static DateDiff getInstance() {
        return instance;
    }

    /**
     * Joins the year and a two-digit zero-based month into one integer, e.g. March 2024 → "2024" +
     * "02" → 202402, so numeric order matches month order for four-digit years.
     */
    private int yearMonthKey(final Calendar c) {
        return Integer.valueOf(c.get(Calendar.YEAR) + String.format(Locale.ENGLISH, "%02d", c.get(Calendar.MONTH)));
    }

    /**
     * The month is zero-based and the day of week starts at 1 = Sunday, hence the −1. The arrays
     * need 12 and 7 entries.
     */
    public String formatDate(final Context context, final Calendar calendar) {
        final String monthName = context.getResources().getStringArray(AppResourceIds.array.months_eng_assamese)[calendar.get(Calendar.MONTH)];
        final String dayName = context.getResources().getStringArray(AppResourceIds.array.day_name_full)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        return BengaliDigits.formatInt(calendar.get(Calendar.DAY_OF_MONTH), context) + " " + monthName + " " + dayName + " " + BengaliDigits.formatInt(calendar.get(Calendar.YEAR), context);
    }

    /**
     * Works on a clone so the argument keeps its time.
     */
    public Calendar startOfDay(final Calendar calendar) {
        final Calendar start = (Calendar)calendar.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /**
     * Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
     */
    public boolean isLeapYear(final int year) {
        return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
    }
    
    /**
     * Compares year and day of year, so time of day is ignored.
     */
    public boolean isSameDay(final Calendar calendar, final Calendar calendar2) {
        return calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }
    
    public Triplet diffYearsMonthsDays(final Calendar calendar, final Calendar calendar2) {
        Calendar start = this.startOfDay(calendar);
        Calendar end = this.startOfDay(calendar2);

        if (this.isSameDay(start, end)) {
            // Same day → no gap
            Triplet tv = new Triplet();
            tv.setThird(0);
            tv.setSecond(0);
            tv.setFirst(0);
            return tv;
        }
        // Compares full times, but same-day pairs have already returned, so this only decides
        // which date is earlier; both are then rebuilt at midnight from the originals.
        if (calendar.after(calendar2)) {
            start = this.startOfDay(calendar2);
            end = this.startOfDay(calendar);
        }

        final int startYear = start.get(Calendar.YEAR);
        final int endYear = end.get(Calendar.YEAR);
        final int startMonth = start.get(Calendar.MONTH);
        final int endMonth = end.get(Calendar.MONTH);

        int days = 0;
        int years = 0;
        int months = 0;

        // Each branch below moves start forward by the counted months. If end's day has not yet
        // reached start's day, it adds the days left after that day in the previous month to end's
        // day and drops one month. Example: Mar 20 → May 5 gives months = 2, start May 20,
        // monthBefore Apr 20, days = 30 − 20 + 5 = 15, months = 1.
        if (endYear == startYear) {
            if (startMonth == endMonth) {
                // Same year and month: the plain difference of the days of month, e.g. the 3rd to
                // the 17th → 14.
                days = Math.abs(end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH));
                years = 0;
            } else {
                months = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
                start.add(Calendar.MONTH, months);
                final Calendar monthBefore = (Calendar)start.clone();
                monthBefore.add(Calendar.MONTH, -1);
                if (end.get(Calendar.DAY_OF_MONTH) >= start.get(Calendar.DAY_OF_MONTH)) {
                    days = Math.abs(end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH));
                } else {
                    days = monthBefore.getActualMaximum(Calendar.DAY_OF_MONTH) - monthBefore.get(Calendar.DAY_OF_MONTH) + end.get(Calendar.DAY_OF_MONTH);
                    --months; // borrow month
                }
            }
        }
        else {
            years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
            // Moved by add, which keeps a 29 February start in February; set would roll it into
            // March.
            if (end.get(Calendar.MONTH) < start.get(Calendar.MONTH)) {
                // End's month is before start's, so the last year is incomplete. Example: Nov 10
                // 2022 → Feb 3 2024 gives years 2 → 1, start Nov 10 2023, months = 1 + (11 − 10 +
                // 1) = 3, start Feb 10 2024; then day 3 < 10 gives days = 31 − 10 + 3 = 24 and
                // months = 2.
                --years;
                start.add(Calendar.YEAR, years);
                months = 1 + (11 - start.get(Calendar.MONTH) + end.get(Calendar.MONTH));
                start.add(Calendar.MONTH, months);
                final Calendar monthBefore = (Calendar)start.clone();
                monthBefore.add(Calendar.MONTH, -1);
                if (end.get(Calendar.DAY_OF_MONTH) >= start.get(Calendar.DAY_OF_MONTH)) {
                    days = Math.abs(end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH));
                } else {
                    days = monthBefore.getActualMaximum(Calendar.DAY_OF_MONTH) - monthBefore.get(Calendar.DAY_OF_MONTH) + end.get(Calendar.DAY_OF_MONTH);
                    --months; // borrow month
                }
            } else {
                // Months can still reach −1 here when both months are equal and the day borrow
                // fires; the check below turns that into 11.
                start.add(Calendar.YEAR, years);
                months = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
                start.add(Calendar.MONTH, months);
                final Calendar monthBefore = (Calendar)start.clone();
                monthBefore.add(Calendar.MONTH, -1);
                if (end.get(Calendar.DAY_OF_MONTH) >= start.get(Calendar.DAY_OF_MONTH)) {
                    days = Math.abs(end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH));
                } else {
                    days = monthBefore.getActualMaximum(Calendar.DAY_OF_MONTH) - monthBefore.get(Calendar.DAY_OF_MONTH) + end.get(Calendar.DAY_OF_MONTH);
                    --months; // borrow month
                }
            }
        }
        Triplet tv = new Triplet();
        tv.setThird(days);

        // If month is negative, borrow 12 months
        if (months < 0) {
            // Example: Mar 5 2022 → Mar 1 2024 gives years = 2 and months = 0, with start Mar 5
            // 2024; the borrow gives days = 29 − 5 + 1 = 25 and months = −1, so the result is 1
            // year, 11 months, 25 days.
            months = 12 + months;
            --years; // borrow year
        }
        tv.setSecond(months);
        tv.setFirst(years);
        return tv;
    }
    
    /**
     * Day count between two dates, split into whole weeks and leftover days.
     */
    public RangeRecord diffWeeksDays(final Calendar calendar, final Calendar calendar2) {
        Calendar start = this.startOfDay(calendar);
        Calendar end = this.startOfDay(calendar2);
        if (this.isSameDay(start, end)) {
            // Same day → no gap
            RangeRecord rr = new RangeRecord();
            rr.setDays(0);
            rr.setWeeks(0);
            rr.setExtraDays(0);
            rr.setHours(0L);
            rr.setMinutes(0L);
            rr.setSeconds(0L);
            return rr;
        }
       final int startYear = start.get(Calendar.YEAR);
       final int endYear = end.get(Calendar.YEAR);
       final int startMonth = start.get(Calendar.MONTH);
       final int endMonth = end.get(Calendar.MONTH);



        int days = 0;


        // Handled before the dates are ordered, so the absolute difference covers either argument
        // order.
        if (endYear == startYear && startMonth == endMonth) {
            // Same month, same year case
            days = Math.abs(end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH));


            return toRecord(days);
        }


        if (calendar.after(calendar2)) {
            start = this.startOfDay(calendar2);
            end = this.startOfDay(calendar);
        }

        // Days left in start's month after start's day, e.g. Jan 20 → 31 − 20 = 11; start's own
        // day is not counted.
        int rem = start.getActualMaximum(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);

        // diffCal lands on the last day of the month before end, and its key marks the last month
        // the loop may add in full.
        final Calendar diffCal = (Calendar) end.clone();
        diffCal.set(Calendar.DAY_OF_MONTH, 1);

        // Subtract 1 day → go to last day of previous month
        diffCal.add(Calendar.DAY_OF_MONTH, -1);

        // Extract year-month code
        final int yearMonth = this.yearMonthKey(diffCal);

        final Calendar monthStart = (Calendar)start.clone();
        // Each step lands on day 1 of the next month, and each month whose key is not past
        // yearMonth adds its full length. When start and end are in adjacent months, the first
        // step is already past, so nothing is added: Jan 20 → Feb 5 gives 11 + 5 = 16.
        while (true) {
            monthStart.add(Calendar.MONTH, 1);
            monthStart.set(Calendar.DAY_OF_MONTH, 1);
            if (this.yearMonthKey(monthStart)  > yearMonth) {
                break;
            }
            days += monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // Example: Jan 20 → Mar 5, non-leap year: 28 (Feb) + 5 + 11 = 44 days, so 6 weeks and 2 days.
        days += end.get(Calendar.DAY_OF_MONTH) + rem;

        return toRecord(days);
    }

    /** Example: 17 days → 2 weeks and 3 days; hours, minutes and seconds are days×24, ×1440, ×86400. */
    private RangeRecord toRecord(int days) {
        RangeRecord rr = new RangeRecord();
        rr.setDays(days);
        rr.setWeeks(days / 7);
        rr.setExtraDays(days % 7);
        // The long factors keep these products out of int: 30,000 days × 86,400 = 2,592,000,000
        // seconds, beyond int's 2,147,483,647.
        rr.setHours(days * 24L);
        rr.setMinutes(days * 24L * 60L);
        rr.setSeconds(days * 24L * 60L * 60L);
        return rr;
    }
}
