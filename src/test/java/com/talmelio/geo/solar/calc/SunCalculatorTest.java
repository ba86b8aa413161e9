/*
 * Checks SunCalculator's sunrise and sunset against almanac times for two cities. One case uses an
 * instance built from Coordinates and a zone; the other uses the static calculate form. Times are
 * compared as minutes since local midnight with a two-minute tolerance.
 */
package com.talmelio.geo.solar.calc;

import static org.junit.Assert.assertEquals;

import com.talmelio.geo.Coordinates;
import com.talmelio.geo.solar.TimeKind;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class SunCalculatorTest {

    private static final TimeZone IST = TimeZone.getTimeZone("Asia/Kolkata");

    private static int minuteOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** New Delhi on 1 January 2024: sunrise 07:14, sunset 17:36 IST (published almanac times). */
    @Test
    public void sunriseAndSunsetAtDelhi() {
        Calendar date = Calendar.getInstance(IST);
        // A late-evening input checks that the day used is the calendar's own civil date and not
        // the next one; seconds and milliseconds are left from getInstance.
        date.set(2024, Calendar.JANUARY, 1, 23, 50);
        SunCalculator sun = new SunCalculator(new Coordinates(28.6139, 77.2090), IST);
        Calendar rise = sun.getTime(TimeKind.SUNRISE, date);
        assertEquals(1, rise.get(Calendar.DAY_OF_MONTH));
        // assertEquals with a delta widens the ints to doubles, so 434 ± 2 minutes passes, that is
        // 07:12 to 07:16.
        assertEquals(7 * 60 + 14, minuteOfDay(rise), 2);
        assertEquals(17 * 60 + 36, minuteOfDay(sun.getTime(TimeKind.SUNSET, date)), 2);
    }

    /** The civil date of the input's own zone counts, and results come in the given zone. */
    @Test
    public void londonSunriseGivenInItsOwnZoneForTheStaticForm() {
        TimeZone london = TimeZone.getTimeZone("Europe/London");
        Calendar date = Calendar.getInstance(london);
        date.set(2024, Calendar.JANUARY, 1, 23, 30);
        // The static form takes latitude and longitude with no zone and returns sunrise at index 0
        // and sunset at index 1, read here in London's own zone.
        Calendar[] times = SunCalculator.calculate(date, 51.5074, -0.1278);
        // 08:06 and 16:02 GMT
        assertEquals(1, times[0].get(Calendar.DAY_OF_MONTH));
        assertEquals(8 * 60 + 6, minuteOfDay(times[0]), 2);
        assertEquals(16 * 60 + 2, minuteOfDay(times[1]), 2);
    }
}
