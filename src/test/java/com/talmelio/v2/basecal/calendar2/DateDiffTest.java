/*
 * Checks DateDiff's two kinds of span between calendars: calendar years, months and days, and
 * total days split into weeks, with hour totals. Every day is built at 15:30, so both ends share
 * the same time of day.
 */
package com.talmelio.v2.basecal.calendar2;

import static org.junit.Assert.assertEquals;

import com.talmelio.calendar.panchang.Triplet;
import com.talmelio.v2.basecal.model.RangeRecord;

import org.junit.Test;

import java.util.Calendar;

public class DateDiffTest {
    private final DateDiff diff = DateDiff.getInstance();

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth, 15, 30, 0);
        return c;
    }

    private void assertYmd(int years, int months, int days, Calendar from, Calendar to) {
        Triplet ymd = diff.diffYearsMonthsDays(from, to);
        assertEquals(years + "/" + months + "/" + days, ymd.getFirst() + "/" + ymd.getSecond() + "/" + ymd.getThird());
    }

    @Test
    public void yearsMonthsDaysAcrossALeapDay() {
        // 2024 is a leap year, so 28 February to 1 March is two days.
        assertYmd(0, 0, 2, day(2024, Calendar.FEBRUARY, 28), day(2024, Calendar.MARCH, 1));
        // a start on 29 February stays in February when moved into a later year
        assertYmd(1, 0, 0, day(2020, Calendar.FEBRUARY, 29), day(2021, Calendar.FEBRUARY, 28));
        // 29 February to 29 December is ten months. Then 2 days to the year end plus 15 days into
        // January give 17.
        assertYmd(0, 10, 17, day(2020, Calendar.FEBRUARY, 29), day(2021, Calendar.JANUARY, 15));
        // order does not matter; a day the end month lacks borrows the month before
        assertYmd(1, 0, 1, day(2021, Calendar.MARCH, 1), day(2020, Calendar.FEBRUARY, 28));
        // Eleven months reach 20 February 2023. That February has 28 days, so 8 more days plus 5
        // give 13.
        assertYmd(0, 11, 13, day(2022, Calendar.MARCH, 20), day(2023, Calendar.MARCH, 5));
    }

    @Test
    public void weeksAndDaysAcrossALeapDayAndAYearEnd() {
        assertEquals(2, diff.diffWeeksDays(day(2024, Calendar.FEBRUARY, 28), day(2024, Calendar.MARCH, 1)).getDays());
        // The arguments are reversed. 31 days of January + 29 of February + 1 = 61 days, which is
        // 8 weeks and 5 days, or 1464 hours.
        RangeRecord days = diff.diffWeeksDays(day(2024, Calendar.MARCH, 1), day(2023, Calendar.DECEMBER, 31));
        assertEquals(61, days.getDays());
        assertEquals(8, days.getWeeks());
        assertEquals(5, days.getExtraDays());
        assertEquals(61 * 24, days.getHours());
        assertEquals(0, diff.diffWeeksDays(day(2024, Calendar.MARCH, 1), day(2024, Calendar.MARCH, 1)).getDays());
    }
}
