/*
 * Builds Calendar objects holding the current moment in a regional time zone, and derives simple
 * labels from them. getCalendarForRegion picks the zone for a region code from the platform's list
 * of zone IDs, or falls back to a fixed GMT offset. getIndiaCalendar and isToday both go through
 * it. isToday compares minute-level keys from buildDateKey, taken for the device zone and the
 * region's zone at one instant.
 */
package com.talmelio.calendar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarUtils {
    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
     * directly. A Monday gives 2, index 1, "MON". The weekday is read in the Calendar's own zone.
     */
    public static String getDayName(Calendar cal) {
        String[] dayNames = new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        return dayNames[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static Calendar getIndiaCalendar() {
        return getCalendarForRegion("IND");
    }

    /**
     * The keys include hour and minute, so this is true only when the device zone and the region's
     * zone show the same local clock to the minute, not merely the same date. Both keys are read at
     * one instant, so a minute turning between the two reads cannot part them.
     */
    public static boolean isToday(String region) {
        Calendar forRegion = getCalendarForRegion(region);
        Calendar device = Calendar.getInstance();
        device.setTimeInMillis(forRegion.getTimeInMillis());
        String today = buildDateKey(device);
        String forDay = buildDateKey(forRegion);
        return forDay != null && today.equals(forDay);
    }

    /**
     * Joins hour, minute, day of month, 0-based month and year with dashes and no padding, so
     * 09:05 on 3 March 2021 gives "k-9-5-3-2-2021".
     */
    private static String buildDateKey(Calendar calendar) {
        StringBuilder b = new StringBuilder();
        b.append("k-").append(calendar.get(Calendar.HOUR_OF_DAY))
                .append("-").append(calendar.get(Calendar.MINUTE))
                .append("-").append(calendar.get(Calendar.DAY_OF_MONTH))
                .append("-").append(calendar.get(Calendar.MONTH))
                .append("-").append(calendar.get(Calendar.YEAR));
        return b.toString();
    }

    /**
     * Only "IND" and "BD" are matched, ignoring case. Any other code, null included, gets the same
     * India zone as "IND". Each call returns a new Calendar set to the current time.
     */
    public static Calendar getCalendarForRegion(String region) {
        if ("IND".equalsIgnoreCase(region)) {
            Calendar calendarIndia = Calendar.getInstance();
            List<String> ids = Arrays.asList(TimeZone.getAvailableIDs());
            TimeZone defaultTimezone = TimeZone.getTimeZone("GMT+5:30");
            TimeZone timeZone;

            if (ids.contains("Asia/Kolkata")) {
                timeZone = TimeZone.getTimeZone("Asia/Kolkata");
            } else {
                timeZone = defaultTimezone;
            }
            // This is checked after Asia/Kolkata, so when the platform lists both IDs, this one is
            // the zone used.
            if (ids.contains("Asia/Calcutta")) {
                timeZone = TimeZone.getTimeZone("Asia/Calcutta");
            }
            calendarIndia.setTimeZone(timeZone);
            return calendarIndia;
        }

        if ("BD".equalsIgnoreCase(region)) {
            Calendar calenderBD = Calendar.getInstance();
            List<String> ids = Arrays.asList(TimeZone.getAvailableIDs());
            TimeZone defaultTimezone = TimeZone.getTimeZone("GMT+6:00");
            TimeZone timeZone;

            if (ids.contains("Asia/Dhaka")) {
                timeZone = TimeZone.getTimeZone("Asia/Dhaka");
            } else {
                timeZone = defaultTimezone;
            }
            calenderBD.setTimeZone(timeZone);
            return calenderBD;
        }

        Calendar calendarIndia = Calendar.getInstance();
        List<String> ids = Arrays.asList(TimeZone.getAvailableIDs());
        TimeZone defaultTimezone = TimeZone.getTimeZone("GMT+5:30");
        TimeZone timeZone;

        if (ids.contains("Asia/Kolkata")) {
            timeZone = TimeZone.getTimeZone("Asia/Kolkata");
        } else {
            timeZone = defaultTimezone;
        }
        if (ids.contains("Asia/Calcutta")) {
            timeZone = TimeZone.getTimeZone("Asia/Calcutta");
        }
        calendarIndia.setTimeZone(timeZone);
        return calendarIndia;
    }
}
