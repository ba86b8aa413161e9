package com.talmelio.v2.basecal.calendar2;

import android.content.Context;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.v2.basecal.model.RangeRecord;
import com.talmelio.calendar.panchang.Triplet;

import java.util.Calendar;
import java.util.Locale;

/**
 * Stateless date arithmetic shared through one instance. Helpers clone their Calendar inputs, so
 * callers' calendars are never modified.
 */
public class DateDiff
{
    private static final DateDiff instance = new DateDiff();

    private DateDiff() {
    }

    public static DateDiff getInstance() {
        return instance;
    }

    /**
     * Year followed by the zero-based month as two digits, e.g. 2023 March → 202302. The order of
     * these keys follows the order of the months, also across years: Dec 2022 → 202211 < Jan 2023
     * → 202300.
     */
    private int yearMonthKey(final Calendar c) {
        return Integer.valueOf(c.get(1) + String.format(Locale.ENGLISH, "%02d", c.get(2)));
    }

    /**
     * Field 2 is the zero-based month and field 7 the day of week (1 = Sunday), hence the −1. The
     * arrays need 12 and 7 entries.
     */
    public String formatDate(final Context context, final Calendar calendar) {
        final String s = context.getResources().getStringArray(AppResourceIds.array.months_eng_assamese)[calendar.get(2)];
        final String s2 = context.getResources().getStringArray(AppResourceIds.array.day_name_full)[calendar.get(7) - 1];
        return BengaliDigits.formatInt(calendar.get(5), context) + " " + s + " " + s2 + " " + BengaliDigits.formatInt(calendar.get(1), context);
    }

    /**
     * Works on a clone so the argument keeps its time. Fields 11–14 are hour of day, minute,
     * second and millisecond.
     */
    public Calendar startOfDay(final Calendar calendar) {
        final Calendar instance = (Calendar)calendar.clone();
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        return instance;
    }

    /**
     * Gregorian rule: 2000 is leap, 1900 is not.
     */
    public boolean isLeapYear(final int year) {
        return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
    }
    
    /**
     * Compares year and day of year (field 6), so time of day is ignored.
     */
    public boolean isSameDay(final Calendar calendar, final Calendar calendar2) {
        return calendar.get(1) == calendar2.get(1) && calendar.get(6) == calendar2.get(6);
    }
    
    /**
     * Gap as years (first), months (second) and days (third), independent of argument order.
     */
    public Triplet diffYearsMonthsDays(final Calendar calendar, final Calendar calendar2) {
        Calendar calendar4;
        Calendar start2;
        final Calendar calendar3 = start2 = this.startOfDay(calendar);
        calendar4 = this.startOfDay(calendar2);

        // Checked before the swap; same calendar day gives 0/0/0 even when the times differ.
        if (this.isSameDay(calendar3, calendar4)) {
            // Same day → no gap
            Triplet tv = new Triplet();
            tv.setThird(0);
            tv.setSecond(0);
            tv.setFirst(0);
            return tv;
        }
        // after() compares the full instants of the original arguments. The start is put first so
        // all differences below are non-negative.
        if (calendar.after(calendar2)) {
            final Calendar calendar5 = this.startOfDay(calendar2);
            final Calendar calendar6 = this.startOfDay(calendar);
            start2 = calendar5;
            calendar4 = calendar6;
        }

        final int year = start2.get(1);
        final int year2 = calendar4.get(1);
        final int month = start2.get(2);
        final int month2 = calendar4.get(2);

        int days = 0;
        int year3 = 0;
        int month3 = 0;

        if (year2 == year) {
            if (month == month2) {
                days = Math.abs(calendar4.get(5) - start2.get(5));
                year3 = 0;
            } else {
                // Step the start forward by whole months. If the end day is before the start day,
                // borrow the length of the month before the shifted start. Example: Jan 20 → Mar
                // 5, non-leap year: Mar 20 is past the end, so days = 28 − 20 + 5 = 13 and months
                // = 1.
                month3 = calendar4.get(2) - start2.get(2);
                start2.add(2, month3);
                final Calendar calendar7 = (Calendar)start2.clone();
                calendar7.add(2, -1);
                if (calendar4.get(5) >= start2.get(5)) {
                    days = Math.abs(calendar4.get(5) - start2.get(5));
                } else {
                    final Calendar calendar8 = (Calendar)calendar7.clone();
                    days = calendar8.getActualMaximum(5) - calendar8.get(5) + calendar4.get(5);
                    --month3; // borrow month
                }
            }
        }
        else {
            // Move the start into the end year. If the end month is earlier, go back one year and
            // count months across the year boundary instead.
            year3 = calendar4.get(1) - start2.get(1);
            // Moved by add, which keeps a 29 February start in February; set would roll it into
            // March.
            if (calendar4.get(2) < start2.get(2)) {
                --year3;
                start2.add(1, year3);
                // Example: 2022-11-10 → 2023-02-05 gives months = 1 + (11 − 10 + 1) = 3. The start
                // becomes 2023-02-10; the day borrow from January (31 − 10 + 5 = 26) leaves 0
                // years, 2 months, 26 days.
                month3 = 1 + (11 - start2.get(2) + calendar4.get(2));
                start2.add(2, month3);
                final Calendar calendar9 = (Calendar)start2.clone();
                calendar9.add(2, -1);
                if (calendar4.get(5) >= start2.get(5)) {
                    days = Math.abs(calendar4.get(5) - start2.get(5));
                } else {
                    final Calendar calendar10 = (Calendar)calendar9.clone();

                    days = calendar10.getActualMaximum(5) - calendar10.get(5) + calendar4.get(5);
                    --month3; // borrow month
                }
            } else {
                start2.add(1, year3);
                month3 = calendar4.get(2) - start2.get(2);
                start2.add(2, month3);
                final Calendar calendar9 = (Calendar)start2.clone();
                calendar9.add(2, -1);
                if (calendar4.get(5) >= start2.get(5)) {
                    days = Math.abs(calendar4.get(5) - start2.get(5));
                } else {
                    final Calendar calendar10 = (Calendar)calendar9.clone();

                    days = calendar10.getActualMaximum(5) - calendar10.get(5) + calendar4.get(5);
                    --month3; // borrow month
                }
            }
        }
        Triplet tv = new Triplet();
        tv.setThird(days);

        // If month is negative, borrow 12 months
        if (month3 < 0) {
            // Only the equal-month, cross-year case can reach −1 here. Example: 2022-03-20 →
            // 2023-03-05 gives 0 years, 11 months, 13 days.
            month3 = 12 + month3;
            --year3; // borrow year
        }
        tv.setSecond(month3);
        tv.setFirst(year3);
        return tv;
    }
    
    /**
     * Day count between two dates, split into whole weeks and leftover days.
     */
    public RangeRecord diffWeeksDays(final Calendar calendar, final Calendar calendar2) {
        Calendar start2;
        final Calendar calendar3 = start2 = this.startOfDay(calendar);
        Calendar calendar4 = this.startOfDay(calendar2);
        if (this.isSameDay(calendar3, calendar4)) {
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
       final int year = start2.get(1);
       final int year2 = calendar4.get(1);
       final int month = start2.get(2);
       final int month2 = calendar4.get(2);



        int days = 0;


        // Within one month the absolute day difference is enough, so no swap is needed before this
        // point.
        if (year2 == year && month == month2) {
            // Same month, same year case
            days = Math.abs(calendar4.get(5) - start2.get(5));


            // Example: 17 days → 2 weeks and 3 days.
            int weekIndex = days / 7;
            RangeRecord rr = new RangeRecord();
            rr.setDays(days);
            rr.setWeeks(weekIndex);
            rr.setExtraDays(days % 7);
            // These values are days×24, days×1440 and days×86400, e.g. 3 days → 72, 4320, 259200.
            rr.setHours(days * 24L);
            rr.setMinutes(days * 24L * 60L);
            rr.setSeconds(days * 24L * 60L * 60L);
            return rr;
        }


        if (calendar.after(calendar2)) {
            Calendar swapStart = this.startOfDay(calendar2);
            final Calendar swapEnd = this.startOfDay(calendar);
            start2 = swapStart;
            calendar4 = swapEnd;
        }

        // Days left in the start month after the start day, e.g. Jan 20 → 31 − 20 = 11.
        int rem = start2.getActualMaximum(5) - start2.get(5);

        // Last day of the month before the end month. It marks the last month counted in full.
        final Calendar diffCal = (Calendar) calendar4.clone();
        diffCal.set(5, 1);

        // Subtract 1 day → go to last day of previous month
        diffCal.add(5, -1);

        // Extract year-month code
        final int yearMonth = this.yearMonthKey(diffCal);

        // Adds the length of every month strictly between the start and end months. It adds
        // nothing when the months are adjacent.
        final Calendar calendar7 = (Calendar)start2.clone();
        while (true) {
            calendar7.add(2, 1);
            calendar7.set(5, 1);
            if (this.yearMonthKey(calendar7)  > yearMonth) {
                break;
            }
            days += calendar7.getActualMaximum(5);
        }
        // Example: Jan 20 → Mar 5, non-leap year: 28 (Feb) + 5 + 11 = 44 days, so 6 weeks and 2 days.
        days += calendar4.get(5) + rem;


        int weekIndex = days / 7;
        RangeRecord rr = new RangeRecord();
        rr.setDays(days);
        rr.setWeeks(weekIndex);
        rr.setExtraDays(days % 7);
        rr.setHours(days * 24L);
        rr.setMinutes(days * 24L * 60L);
        rr.setSeconds(days * 24L * 60L * 60L);
        return rr;
    }
}
