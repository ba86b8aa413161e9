/*
 * Checks the Bengali dates that CalendarCalculator derives from India calendars, written as
 * day/altMonth/year with the month counted from 0. The cases sit around the Bengali year change,
 * where the primary and secondary reckonings can differ, and across a Gregorian year end.
 */
package com.talmelio.v2.basecal.calendar2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talmelio.calendar.CalendarUtils;
import com.talmelio.v2.basecal.model.DateFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarCalculatorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CalendarCalculator calculator = CalendarCalculator.getInstance();

    /**
     * The month is zero-based, so 3 is April. The hour is fixed at 10:00 so that every case uses
     * the same time of day.
     */
    private static Calendar india(int y, int m, int d) {
        Calendar cal = CalendarUtils.getIndiaCalendar();
        cal.set(y, m, d, 10, 0, 0);
        return cal;
    }

    /**
     * Joins the three indices so that a single string comparison checks day, month and year
     * together.
     */
    private static String local(DateFields f) {
        return f.getDayIndex() + "/" + f.getAltMonthIndex() + "/" + f.getYearIndex();
    }

    @Test
    public void localDatesReadFromTheShippedMonths() {
        // Pohela Boishakh 1432 fell on 15 April 2025, the day after the Chaitra sankranti
        assertEquals("31/11/1431", local(calculator.getPrimaryLocalDay(app, india(2025, 3, 14))));
        DateFields newYear = calculator.getCalendarDay(app, india(2025, 3, 15));
        assertEquals("1/0/1432", local(newYear));
        assertEquals(1947, newYear.getEraYearIndex());
        // in 2028 the sun enters Aries before midnight by the modern ephemeris, after it by the Surya Siddhanta
        assertEquals("31/11/1434", local(calculator.getPrimaryLocalDay(app, india(2028, 3, 14))));
        // The same day as the line above gives different answers from the primary and secondary
        // methods.
        assertEquals("1/0/1435", local(calculator.getSecondaryLocalDay(app, india(2028, 3, 14))));
        // Poush runs from December into January
        assertEquals("16/8/1432", local(calculator.getPrimaryLocalDay(app, india(2026, 0, 1))));
    }
}
