/*
 * Converts Gregorian civil dates to Hijri dates and fills a month view with them. Every date
 * passes through a Julian day number. getHijriDate tries the sighting timeline first and uses the
 * tabular computation only when no timeline month covers that day. buildMonth calls getHijriDate
 * for each day with the same timeline string, so a month whose days run past the timeline mixes
 * sighted and tabular days.
 */
package com.talmelio.calendar2;

import android.text.TextUtils;
import android.util.SparseArray;

import com.talmelio.calendar.panchang.Panchang;
import com.talmelio.calendar.panchang.Triplet;

import java.util.Calendar;

/**
 * The Hijri calendar. Month starts announced from moon sighting come as a timeline string, stored
 * under a key per Gregorian year: comma-separated entries "yyyyMMdd:month:year", each giving the
 * Gregorian date on which Hijri month (1 to 12) of that Hijri year begins, e.g.
 * "20250302:9:1446,20250331:10:1446". Days the timeline does not cover follow the tabular
 * (arithmetical) Islamic calendar.
 */
public class HijriCalendar {

    // Julian day number of 1 Muharram 1 AH in the tabular calendar (16 July 622, Julian)
    private static final int HIJRI_EPOCH = 1948440;

    /**
     * Created eagerly; the class keeps no state, so one shared instance serves every caller.
     */
    private static HijriCalendar instance = new HijriCalendar();

    private HijriCalendar() {
    }

    public static HijriCalendar getInstance() {
        return instance;
    }

    /**
     * The key under which the timeline covering <tt>date</tt> is published and stored: one per
     * Gregorian year.
     */
    public String getYearKey(Calendar date) {
        return "hijri" + date.get(Calendar.YEAR);
    }

    /**
     * The Hijri date of the civil date <tt>date</tt> shows: (day 1 to 30, month index 0 to 11,
     * year). <tt>timeline</tt> may be empty or null.
     */
    public Triplet getHijriDate(Calendar date, String timeline) {
        // Calendar.MONTH is 0-based, hence the + 1 for the 1-based month that toJulianDayNumber
        // expects.
        int jdn = toJulianDayNumber(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH));
        Triplet sighted = fromTimeline(jdn, timeline);
        return sighted != null ? sighted : fromTable(jdn);
    }

    /**
     * The Hijri days of <tt>daysInMonth</tt> days from <tt>firstDay</tt>: days[i] is the Hijri day
     * of day i + 1; triplets hold the full date on the first day and where a Hijri month begins.
     */
    public Panchang buildMonth(Calendar firstDay, int daysInMonth, String data) {
        Panchang month = new Panchang();
        int[] days = new int[daysInMonth];
        SparseArray<Triplet> triplets = new SparseArray<>();
        // Works on a clone so that adding a day each pass does not move firstDay.
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < daysInMonth; i++) {
            Triplet hijri = getHijriDate(day, data);
            days[i] = hijri.getFirst();
            // Full dates are kept only for the first cell and for each Hijri day 1, enough to
            // label month changes; the other cells hold just the day number.
            if (i == 0 || hijri.getFirst() == 1) {
                triplets.put(i, hijri);
            }
            day.add(Calendar.DATE, 1);
        }
        month.setDays(days);
        month.setTriplets(triplets);
        return month;
    }

    /**
     * The latest timeline month that starts on or before jdn, if jdn is within its 30 days; null
     * otherwise, or when the timeline cannot be read.
     */
    private Triplet fromTimeline(int jdn, String timeline) {
        if (TextUtils.isEmpty(timeline)) {
            return null;
        }
        Triplet result = null;
        int latestStart = Integer.MIN_VALUE;
        try {
            // A later-starting match replaces an earlier one whatever its place in the string, so
            // the order of entries does not matter.
            for (String entry : timeline.split(",")) {
                String[] parts = entry.trim().split(":");
                int gregorian = Integer.parseInt(parts[0]);
                // Splits yyyyMMdd by arithmetic: / 10000 gives the year, / 100 % 100 the month and
                // % 100 the day.
                int start = toJulianDayNumber(gregorian / 10000, gregorian / 100 % 100, gregorian % 100);
                // A sighted month is taken to last at most 30 days, so any day 30 or more days
                // after the last covering entry falls to the table.
                if (start <= jdn && jdn - start < 30 && start > latestStart) {
                    latestStart = start;
                    // The start date is day 1, and the month is stored 0-based to match fromTable.
                    result = new Triplet(jdn - start + 1, Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                }
            }
        } catch (Exception e) {
            // One malformed entry (too few parts, or not a number) drops the whole timeline for
            // this day, not just that entry.
            return null;
        }
        return result;
    }

    private Triplet fromTable(int jdn) {
        // Estimates the year from the days since the epoch, since 30 tabular years hold 10631
        // days, about 354.37 a year.
        int year = (30 * (jdn - HIJRI_EPOCH) + 10646) / 10631;
        // Counts months of 29.5 days on average from the start of the year, capped at 12 so the
        // end of the last month does not become a 13th.
        int month = Math.min(12, (int) Math.ceil((jdn - 29 - tableToJulianDayNumber(year, 1, 1)) / 29.5) + 1);
        // The day is the distance from the start of that month, counted from 1.
        int day = jdn - tableToJulianDayNumber(year, month, 1) + 1;
        return new Triplet(day, month - 1, year);
    }

    // tabular Islamic calendar, month 1 to 12
    private int tableToJulianDayNumber(int year, int month, int day) {
        // ceil(29.5 * (month - 1)) makes months alternate 30 and 29 days, and (3 + 11 * year) / 30
        // adds the leap days, 11 in every 30 years.
        return day + (int) Math.ceil(29.5 * (month - 1)) + (year - 1) * 354 + (3 + 11 * year) / 30
                + HIJRI_EPOCH - 1;
    }

    // Gregorian calendar, month 1 to 12
    private int toJulianDayNumber(int year, int month, int day) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        // The year is counted from March so the leap day comes last. For January, a is 1, m
        // becomes 10 and y falls back a year.
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
