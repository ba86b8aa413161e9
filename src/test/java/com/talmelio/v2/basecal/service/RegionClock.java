/*
 * Replaces CalendarUtils.getCalendarForRegion so every region calendar the app asks for is set to
 * the instant in the static now. set derives that instant from a wall time in the IND region's
 * calendar. Both methods call the unshadowed method through the Real reflector, so the zone
 * handling stays CalendarUtils' own. now is never reset, so each test sets it before the app reads
 * the time.
 */
package com.talmelio.v2.basecal.service;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.talmelio.calendar.CalendarUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.Calendar;

/**
 * Test clock: the region calendar the app reads as "now" shows the instant in {@link #now}. Use with
 * {@code @Config(shadows = RegionClock.class, instrumentedPackages = "com.talmelio.calendar.CalendarUtils")}.
 */
@Implements(CalendarUtils.class)
public class RegionClock {
    public static long now;

    /** Sets the clock to the given wall time in the region's zone (month 1-based). */
    public static void set(int year, int month, int day, int hour, int minute) {
        Calendar calendar = reflector(Real.class).getCalendarForRegion("IND");
        // clear drops seconds and milliseconds, so set(2025, 3, 13, 10, 50) lands exactly on
        // 10:50:00.000 in that zone.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        now = calendar.getTimeInMillis();
    }

    @Implementation
    protected static Calendar getCalendarForRegion(String region) {
        // Calling the method directly here would call this shadow again; the @Direct reflector
        // reaches the real body instead.
        Calendar calendar = reflector(Real.class).getCalendarForRegion(region);
        calendar.setTimeInMillis(now);
        return calendar;
    }

    @ForType(CalendarUtils.class)
    interface Real {
        @Static
        @Direct
        Calendar getCalendarForRegion(String region);
    }
}
