/*
 * Checks DateCodec's string keys for months and its numeric keys for days, and that year keys
 * parse back to the year that built them. It needs no Android runtime, so it runs as a plain JUnit
 * test.
 */
package com.talmelio.v2.basecal.calendar2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateCodecTest {
    private final DateCodec codec = DateCodec.getInstance();

    @Test
    public void monthKeysCarryCenturyYearAndMonth() {
        assertEquals("20C24A", codec.code20(2024, 0));
        assertEquals("22C5L", codec.code22(2005, 11));
        // Months are passed zero-based here, like the Calendar months that the day-key methods
        // below take.
        assertEquals("0C32A", codec.encodeCodeAlt(1432, 0));
        assertEquals("0C25D", codec.encodeYearMonth(2025, 3));
        assertEquals("20C25D%", codec.pattern20(2025, 3));
    }

    @Test
    public void yearKeysParseBack() {
        assertEquals(1432, codec.parseYearCodeAlt(codec.encodeCodeAlt(1432, 5)));
        assertEquals(2028, codec.parseYearCode(codec.encodeYearMonth(2028, 11)));
        assertEquals(15, codec.parseTrailingNumber("20C24A15", 5));
    }

    @Test
    public void singleDigitYearsParseBack() {
        // Years whose last part is a single digit must still round-trip.
        assertEquals(2005, codec.parseYearCode(codec.encodeYearMonth(2005, 11)));
        assertEquals(1405, codec.parseYearCodeAlt(codec.encodeCodeAlt(1405, 0)));
    }

    @Test
    public void dayKeysAgreeAcrossALeapDay() {
        Calendar leapDay = Calendar.getInstance();
        leapDay.set(2028, Calendar.FEBRUARY, 29);
        // The expected values equal year × 1000 plus the day of the year: 31 days of January plus
        // 29 gives 60, and 1 March gives 61.
        assertEquals(2028060, codec.dayKey(leapDay));
        assertEquals(2028060L, codec.toDayKey(2028, Calendar.FEBRUARY, 29));
        assertEquals(2028061L, codec.toDayKey(2028, Calendar.MARCH, 1));
    }
}
