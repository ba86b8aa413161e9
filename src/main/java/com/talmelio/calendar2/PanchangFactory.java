package com.talmelio.calendar2;

import com.talmelio.values.PanchangShift;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar.panchang.Muhurta;
import com.talmelio.geo.solar.TimeKind;
import com.talmelio.geo.solar.calc.SunCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main Panchang Calculation class
 */
public class PanchangFactory {

    /**
     * Calculate and build a {@link com.talmelio.calendar.panchang.Almanac} for the specified date.
     *
     * @param calendar the date for which to calculate
     * @return the calculated almanac
     */
    public static com.talmelio.calendar.panchang.Almanac calculatePanchang(Calendar calendar) {
        // A fresh single-entry array is built on every call, with moon, sun and added hours all
        // set to zero.
        PanchangShift[] shifts = new PanchangShift[1];
        shifts[0] = new PanchangShift();
        shifts[0].setMoon(0f);
        shifts[0].setAddHours(0);
        shifts[0].setSun(0f);
        return InstantPanchangFactory.getInstance().buildPanchang(calendar, shifts);
    }


    /**
     * Calculate and build a {@link com.talmelio.calendar.panchang.Almanac} for the specified date, using <tt>sunCalculator</tt>.
     *
     * @param calendar      the date for which to calculate
     * @param sunCalculator a <tt>SunCalculator</tt> instance to use
     * @return the calculated almanac
     */
    public static com.talmelio.calendar.panchang.Almanac calculatePanchangWith(Calendar calendar, SunCalculator sunCalculator) {
        return LunarCalendar.getInstance().computeDay(calendar, sunCalculator);
    }

    /**
     * Adds the <tt>amount</tt> of time to the specified <tt>SimpleDateHourMin</tt> using the specified time
     * granularity <tt>time</tt>.
     *
     * @param time  the time granularity
     * @param amount the time quantity to add to <tt>simpleDateHourMin</tt>
     * @param simpleDateHourMin     the <tt>SimpleDateHourMin</tt> to add the time to
     * @return the <tt>SimpleDateHourMin</tt> <tt>simpleDateHourMin</tt> representing the time
     * resulting from this addition
     */
    public static com.talmelio.calendar.panchang.SimpleDateHourMin addToTime(int time, int amount, com.talmelio.calendar.panchang.SimpleDateHourMin simpleDateHourMin) {
        // The fields are read as India-zone wall time; seconds are zeroed, and add() carries
        // overflow, so adding 30 MINUTE to 23:45 gives 00:15 on the next date.
        Calendar calendar = CalendarUtils.getIndiaCalendar();
        int year = simpleDateHourMin.getYear();
        int month = simpleDateHourMin.getMonth();
        int date = simpleDateHourMin.getDate();
        int hour = simpleDateHourMin.getHour();
        int min = simpleDateHourMin.getMinute();

        calendar.set(year, month, date, hour, min, 0);

        calendar.add(time, amount);

        // Returns a new object, and the input is left unchanged.
        return toSimpleDateHourMin(calendar);

    }

    public static Calendar toCalendar(com.talmelio.calendar.panchang.SimpleDateHourMin simpleDateHourMin) {
        // The fields are read as India-zone wall time with seconds and milliseconds zeroed; month
        // must be Calendar's 0-based index.
        Calendar calendar = CalendarUtils.getIndiaCalendar();
        int year = simpleDateHourMin.getYear();
        int month = simpleDateHourMin.getMonth();
        int date = simpleDateHourMin.getDate();
        int hour = simpleDateHourMin.getHour();
        int min = simpleDateHourMin.getMinute();
        calendar.set(year, month, date, hour, min, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Builds one Tithi per muhurta in list order, using a single sunrise computed for dayCalendar;
     * start is never set here.
     */
    public static List<com.talmelio.calendar.panchang.Tithi> buildTithis(List<Muhurta> muhurtas, Calendar dayCalendar, SunCalculator sunCalculator) {
        List<com.talmelio.calendar.panchang.Tithi> tithis = new ArrayList<>();
        Calendar sunriseCalendar = sunCalculator.getTime(TimeKind.SUNRISE, dayCalendar);
        Calendar offset;
        for (com.talmelio.calendar.panchang.Muhurta m : muhurtas) {
            com.talmelio.calendar.panchang.Tithi tithi;
            com.talmelio.calendar.panchang.SimpleDateHourMin tithiEnd;

            if (m.isSpecial()) {
                tithi = new com.talmelio.calendar.panchang.Tithi(m.getIndex());
                tithi.setSpanning(true);
                // Special muhurtas get an all-zero end as a placeholder rather than a real time;
                // check isSpanning before reading it.
                tithiEnd = new com.talmelio.calendar.panchang.SimpleDateHourMin(0, 0);
                tithiEnd.setDate(0);
                tithiEnd.setYear(0);
                tithiEnd.setMonth(0);
            } else {
                tithi = new com.talmelio.calendar.panchang.Tithi(m.getIndex());
                // Cloning keeps sunriseCalendar intact for later items; sunrise 06:00 plus a
                // duration of 3600 seconds ends at 07:00.
                offset = (Calendar) sunriseCalendar.clone();
                offset.add(Calendar.SECOND, m.getDuration());
                tithiEnd = toSimpleDateHourMin(offset);

            }
            tithi.setEnd(tithiEnd);
            tithis.add(tithi);
        }
        return tithis;
    }

    /**
     * Builds and returns a new <tt>SimpleDateHourMin</tt> instance with the same time as the specified calendar.
     *
     * @param calendar a calendar
     * @return a new <tt>SimpleDateHourMin</tt> instance with the same time as the specified calendar
     */
    public static com.talmelio.calendar.panchang.SimpleDateHourMin toSimpleDateHourMin(Calendar calendar) {
        // Seconds and milliseconds are dropped, and every field is read in the calendar's own
        // zone.
        com.talmelio.calendar.panchang.SimpleDateHourMin simpleDateHourMin = new com.talmelio.calendar.panchang.SimpleDateHourMin(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        simpleDateHourMin.setYear(calendar.get(Calendar.YEAR));
        simpleDateHourMin.setDate(calendar.get(Calendar.DAY_OF_MONTH));
        simpleDateHourMin.setMonth(calendar.get(Calendar.MONTH));
        simpleDateHourMin.setDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        return simpleDateHourMin;
    }
}
