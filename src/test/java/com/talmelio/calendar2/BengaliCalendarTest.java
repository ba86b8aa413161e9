/*
 * Plain JUnit checks of BengaliCalendar's conversions between Gregorian days and Bengali month,
 * day and year, using the instance from getInstance. Bengali months are 0-based (0 the first, 11
 * the last), while days start at 1. Each case sits on a boundary: the year change, a month change
 * inside a Gregorian month, an exact midnight, and a Bengali month that spans the Gregorian year
 * end.
 */
package com.talmelio.calendar2;

import static org.junit.Assert.assertEquals;

import com.talmelio.calendar.CalendarUtils;

import org.junit.Test;

import java.util.Calendar;

public class BengaliCalendarTest {
    private final BengaliCalendar calendar = BengaliCalendar.getInstance();

    /**
     * Uses the BD region calendar and sets 10:00 so the hour never lands on a day boundary; the
     * millisecond field is left as getInstance gave it.
     */
    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = CalendarUtils.getCalendarForRegion("BD");
        c.set(year, month, dayOfMonth, 10, 0, 0);
        return c;
    }

    @Test
    public void newYearStartsOnFourteenthApril() {
        Calendar lastOfChaitra = day(2025, Calendar.APRIL, 13);
        assertEquals(11, calendar.getBengaliMonth(lastOfChaitra));
        assertEquals(30, calendar.getBengaliDayOfMonth(lastOfChaitra));
        // The year goes up by one only at the first month, from 1431 on the last day of month 11
        // to 1432 the next day.
        assertEquals(1431, calendar.getBengaliYear(lastOfChaitra));

        Calendar firstOfBaishakh = day(2025, Calendar.APRIL, 14);
        assertEquals(0, calendar.getBengaliMonth(firstOfBaishakh));
        assertEquals(1, calendar.getBengaliDayOfMonth(firstOfBaishakh));
        assertEquals(1432, calendar.getBengaliYear(firstOfBaishakh));
    }

    @Test
    public void monthBoundaryInsideAGregorianMonthAndBack() {
        Calendar lastOfBaishakh = day(2025, Calendar.MAY, 14);
        assertEquals(0, calendar.getBengaliMonth(lastOfBaishakh));
        assertEquals(31, calendar.getBengaliDayOfMonth(lastOfBaishakh));
        Calendar firstOfJoishtho = day(2025, Calendar.MAY, 15);
        assertEquals(1, calendar.getBengaliMonth(firstOfJoishtho));
        assertEquals(1, calendar.getBengaliDayOfMonth(firstOfJoishtho));

        // Month index 1, day 1 converts back to the same Gregorian day that the forward check
        // above gave for the first of month 1, so both directions agree.
        Calendar back = calendar.toGregorianDate(1432, 1, 1);
        assertEquals(2025, back.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, back.get(Calendar.MONTH));
        assertEquals(15, back.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aDayAtMidnightCountsWholeDaysFromTheMonthStart() {
        Calendar midnight = day(2025, Calendar.MAY, 20);
        // With hour and milliseconds cleared the instant is exactly midnight, yet the day is still
        // 6. Counting runs 15 → 1, so 20 → 6, which means midnight is not treated as part of the
        // previous day.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(6, calendar.getBengaliDayOfMonth(midnight));
    }

    @Test
    public void poushCrossesIntoTheNextGregorianYear() {
        Calendar newYearsDay = day(2026, Calendar.JANUARY, 1);
        assertEquals(8, calendar.getBengaliMonth(newYearsDay));
        assertEquals(18, calendar.getBengaliDayOfMonth(newYearsDay));
        assertEquals(1432, calendar.getBengaliYear(newYearsDay));
        // toGregorianYear must switch inside the month: day 18 of month 8 is already in the next
        // Gregorian year, while day 17 is still in the previous one.
        assertEquals(2026, calendar.toGregorianYear(1432, 8, 18));
        assertEquals(2025, calendar.toGregorianYear(1432, 8, 17));
    }
}
