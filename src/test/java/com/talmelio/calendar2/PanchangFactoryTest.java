package com.talmelio.calendar2;

import static org.junit.Assert.assertEquals;

import com.talmelio.calendar.panchang.Almanac;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class PanchangFactoryTest {

    private static Almanac at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        c.clear();
        c.set(year, month, day, hour, minute);
        return PanchangFactory.calculatePanchang(c);
    }

    /** New moon 11 Jan 2024 17:27 IST: amavasya (29) before, shukla pratipada (0) after. */
    @Test
    public void tithiAroundNewMoon() {
        assertEquals(29, at(2024, Calendar.JANUARY, 11, 15, 27).getStart().getIndex());
        assertEquals(0, at(2024, Calendar.JANUARY, 11, 19, 27).getStart().getIndex());
    }

    /** Full moon 25 Jan 2024 23:24 IST: purnima (14) before, krishna pratipada (15) after, moon in Karkata, Pushya. */
    @Test
    public void tithiAroundFullMoon() {
        Almanac before = at(2024, Calendar.JANUARY, 25, 21, 24);
        assertEquals(14, before.getStart().getIndex());
        assertEquals(3, before.getDay());
        assertEquals(7, before.getNakshatra().getIndex());
        assertEquals(15, at(2024, Calendar.JANUARY, 26, 1, 24).getStart().getIndex());
    }
}
