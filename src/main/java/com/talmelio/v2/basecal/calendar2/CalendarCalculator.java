/*
 * Converts a Gregorian Calendar into DateFields for a local calendar, with helpers for "today"
 * checks, day names and year or month shifts between the two systems. getCalendarDay picks one of
 * three routes: the BengaliCalendar library when the app code is "CALBD", otherwise buildFromLocal
 * or buildFromMonthData depending on the calendar_local_flavor resource flag. Both database routes
 * fetch a JSON month record from CalendarDatabase under a DateCodec key, turn it into a
 * CalendarMonth with parseMonth, and count days from its start day to place the date in a local
 * month. The class keeps no mutable state.
 */
package com.talmelio.v2.basecal.calendar2;

import android.content.Context;
import android.text.TextUtils;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.BengaliCalendar;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.model.DateFields;
import com.talmelio.v2.basecal.model2.CalendarMonth;
import com.talmelio.v2.help.database.CalendarDatabase;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.DAY_OF_YEAR;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public class CalendarCalculator {
    /**
     * Local month index in force on the first day of each Gregorian month, indexed from January at
     * 0; each entry is (i + 8) % 12, so January maps to 8 and May to 0.
     */
    public static final int[] monthOffsets = {8, 9, 10, 11, 0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Each entry is (i + 3) % 12, so January maps to 3 and October to 0.
     */
    public static final int[] altMonthOffsets = {3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2};
    private static final CalendarCalculator instance = new CalendarCalculator();

    private CalendarCalculator() {
    }

    /**
     * Compares only year and day-of-year against the current time in the default zone, so the time
     * of day of date is ignored.
     */
    public static boolean isToday(Calendar date) {
        Calendar cal = Calendar.getInstance();
        return date.get(YEAR) == cal.get(YEAR) && date.get(DAY_OF_YEAR) == cal.get(DAY_OF_YEAR);
    }

    /**
     * The value under "s" is used as the local month's start day as stored, only narrowed to a
     * byte.
     */
    public static byte readSOffset(JSONObject data) throws JSONException {
        return (byte) data.getInt("s");
    }

    /**
     * The "p", "q" and "t" readers add 28 back to the stored number before narrowing to a byte; a
     * stored "p" of 2 gives 30. A missing key throws JSONException, which parseMonth turns into a
     * null result.
     */
    public static byte readPOffset(JSONObject data) throws JSONException {
        return (byte) (data.getInt("p") + 28);
    }

    public static byte readQOffset(JSONObject data) throws JSONException {
        return (byte) (data.getInt("q") + 28);
    }

    public static byte readTOffset(JSONObject data) throws JSONException {
        return (byte) (data.getInt("t") + 28);
    }

    /**
     * Same comparison as isToday, but "today" comes from the calendar of the region named by the
     * default_country resource, so the answer can differ from isToday near midnight.
     */
    public static boolean isDefaultCountryToday(Context context, Calendar date) {
        String cc = context.getString(AppResourceIds.string.default_country);
        Calendar cal = CalendarUtils.getCalendarForRegion(cc);
        return date.get(YEAR) == cal.get(YEAR) && date.get(DAY_OF_YEAR) == cal.get(DAY_OF_YEAR);
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes a seven-entry array that
     * starts on Sunday.
     */
    public static String getDayNameFull(Context context, Calendar date) {
        String[] names = context.getResources().getStringArray(AppResourceIds.array.day_name_full);
        return names[date.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static CalendarCalculator getInstance() {
        return instance;
    }

    /**
     * Returns the local date fields for a gregorian date
     *
     * @param refCal  Gregorian date
     */

    public DateFields getCalendarDay(Context context, Calendar refCal) {
        String appCode = context.getString(AppResourceIds.string.default_app_code);
        // The "CALBD" app code takes precedence over the flavor flag; with the flag set, the
        // stored panjika label picks the "month_" table that buildFromLocal reads.
        if ("CALBD".equals(appCode)) {
            return buildFromCalendarLib(refCal);
        } else {
            if (context.getResources().getBoolean(AppResourceIds.bool.calendar_local_flavor)) {
                return buildFromLocal(context, refCal, PreferenceHelper.getInstance().getPanjikaLabel(context));
            } else {
                return buildFromMonthData(context, refCal);
            }
        }
    }

    /**
     * Subtracts 593 for months after April (altp > 3) and 594 otherwise; for 2024, altp 4 gives
     * 1431 and altp 3 gives 1430. buildFromLocal applies the same rule.
     */
    public int toLocalYear(int startYear, int altp) {
        return startYear - (altp > 3 ? 594 - 1 : 594);
    }

    /**
     * Adds 594 when altp is above 8 and 593 otherwise; local year 1431 with month 0 gives 2024,
     * which toCalendar relies on.
     */
    public int toGregorianYear(int startYear, int altp) {
        return startYear + (altp > 8 ? 594 : 594 - 1);
    }

    /**
     * timeline is "0" plus one character per Gregorian month giving the day its local month changes
     * ('A' is 10). Result is monthOffsets[month], plus one mod 12 from that day on. Returns -1 for
     * empty or other prefixes, and for any error, such as a short string or a bad digit.
     */
    public int parseMonthIndex(Calendar refCal, String timeline) {
        if (TextUtils.isEmpty(timeline)) {
            return -1;
        }

        try {
            int n = -1;
            if (timeline.startsWith("0")) {
                // The remaining characters are indexed by Gregorian month, so twelve are needed
                // after the prefix. Example: on 20 March, map[2] of 'E' gives code 14, and since
                // 20 >= 14 the result moves from monthOffsets[2] = 10 to 11.
                char[] map = timeline.substring(1).toCharArray();
                int index = refCal.get(Calendar.MONTH);
                int code = digitValue(map[index]);
                int currentDay = refCal.get(Calendar.DAY_OF_MONTH);
                if (code != -1) {
                    n = monthOffsets[index];
                    if (currentDay >= code) {
                        n++;
                        n %= 12;
                    }
                    return n;
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public Calendar toCalendar(CalendarMonth month, int dayOfMonth) {
        byte startDay = month.getStartDay();
        // A local month m begins in Gregorian month (m + 3) % 12, the month before monthOffsets
        // first reports it; local month 0 starts in April.
        int startMonth = (month.getMonth() + 3) % 12;
        Calendar refCal = CalendarUtils.getIndiaCalendar();
        int startYear = toGregorianYear(month.getYear(), month.getMonth());
        // Only the date fields are set, so the time of day from getIndiaCalendar stays. Example:
        // local year 1431, month 0 and start day 14 give 14 April 2024; a dayOfMonth of 0 keeps
        // that start day and each further unit adds one day.
        refCal.set(startYear, startMonth, startDay);
        refCal.add(DAY_OF_MONTH, dayOfMonth);
        return refCal;
    }

    public DateFields getPrimaryLocalDay(Context context, Calendar refCal) {
        if (context.getResources().getBoolean(AppResourceIds.bool.calendar_local_flavor)) {
            // With the flavor flag the primary and secondary days read the "month_ss" and
            // "month_dk" tables; without it both use the same buildFromMonthData result.
            return buildFromLocal(context, refCal, "ss");
        } else {
            return buildFromMonthData(context, refCal);
        }
    }

    public DateFields getSecondaryLocalDay(Context context, Calendar refCal) {
        if (context.getResources().getBoolean(AppResourceIds.bool.calendar_local_flavor)) {
            return buildFromLocal(context, refCal, "dk");
        } else {
            return buildFromMonthData(context, refCal);
        }
    }

    private int digitValue(char digit) {
        // Characters from 'A' up count from 10 ('A' is 10, 'E' is 14); anything else is parsed as
        // a decimal digit, and a non-digit throws NumberFormatException.
        return digit >= 'A' ? digit - 'A' + 10 : Integer.valueOf(String.valueOf(digit));
    }

    private int computeStartYear(CalendarMonth month, boolean offset) {
        // Subtracts 79 and adds one from month 4 on, or from month 3 when offset marks the second
        // overlapping local month. Example: year 2024, month 3 gives 1945 without offset and 1946
        // with it.
        int addend = month.getYear() - 79;
        if (month.getMonth() >= 3 && offset || month.getMonth() >= 4) {
            return addend + 1;
        }
        return addend;
    }

    private int computeEndYear(CalendarMonth month, boolean offset) {
        // Same shape with 593 and thresholds 9 and 8; year 2024, month 8 gives 1431 without offset
        // and 1432 with it.
        int subtrahend = month.getYear() - 593;
        if (month.getMonth() >= 8 && offset || month.getMonth() >= 9) {
            return subtrahend + 1;
        }
        return subtrahend;
    }

    public DateFields buildFromCalendarLib(Calendar refCal) {
        BengaliCalendar calc = BengaliCalendar.getInstance();
        DateFields daySt = new DateFields();
        // Library values go into dayIndex, altMonthIndex and yearIndex, Gregorian ones into
        // altDayIndex, monthIndex and altYearIndex; eraYearIndex is left unset.
        daySt.setDayIndex(calc.getBengaliDayOfMonth(refCal));
        daySt.setAltMonthIndex(calc.getBengaliMonth(refCal));
        daySt.setYearIndex(calc.getBengaliYear(refCal));
        daySt.setAltDayIndex(refCal.get(Calendar.DAY_OF_MONTH));
        daySt.setMonthIndex(refCal.get(MONTH));
        daySt.setAltYearIndex(refCal.get(Calendar.YEAR));
        return daySt;
    }

    private DateFields buildFromMonthData(Context context, Calendar refCal) {
        DateCodec codec = DateCodec.getInstance();
        // Records here are keyed by Gregorian year and month in the "month" table; a missing or
        // incomplete record makes the method return null.
        String key = codec.encodeYearMonth(refCal.get(YEAR), refCal.get(MONTH));
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        JSONObject json = db.getJson(key, "month");
        CalendarMonth monthData = parseMonth(context, json, refCal);
        // Gregorian info
        int dayOfMonth = refCal.get(DAY_OF_MONTH);
        // Each second_month_nums entry holds two numbers joined by "-": the local month running at
        // the start of this Gregorian month and the one that follows.
        String name = context.getResources().getStringArray(AppResourceIds.array.second_month_nums)[refCal.get(MONTH)];
        String[] month = name.split("-");

        if (monthData != null) {
            // Year and month must be stored before computeEndYear and computeStartYear read them.
            monthData.setMonth(refCal.get(MONTH));
            monthData.setYear(refCal.get(YEAR));
            int monthIndex = Integer.valueOf(month[0]);
            // Counts from the record's start day, shifted by the weekday of the 1st. Example:
            // start day 17, first weekday 3 and day 10 give 29, which stays in the first local
            // month when startIndex is 30; day 20 gives 39, which passes 30 and becomes day 9 of
            // the second.
            int dayIndex = monthData.getStartDay() + monthData.getFirstWeekday() + (dayOfMonth - 1);
            // Secondary local info
            int altYearIndex = computeEndYear(monthData, false);
            int eraYearIndex = computeStartYear(monthData, false);
            if (dayIndex > monthData.getStartIndex()) {// two local months overlap a gregorian month.
                monthIndex = Integer.valueOf(month[1]);
                dayIndex = dayIndex - monthData.getStartIndex();
                altYearIndex = computeEndYear(monthData, true);
                eraYearIndex = computeStartYear(monthData, true);
            }

            // setting info to return
            DateFields daySt = new DateFields();
            // Here monthIndex, altYearIndex and altDayIndex carry local values and yearIndex,
            // altMonthIndex and dayIndex Gregorian ones, the reverse of buildFromLocal.
            daySt.setMonthIndex(monthIndex);
            daySt.setAltYearIndex(altYearIndex);
            daySt.setAltDayIndex(dayIndex);
            daySt.setYearIndex(refCal.get(YEAR));
            daySt.setAltMonthIndex(refCal.get(MONTH));
            daySt.setDayIndex(refCal.get(DAY_OF_MONTH));
            daySt.setEraYearIndex(eraYearIndex);
            return daySt;
        }

        return null;
    }

    private DateFields buildFromLocal(Context context, Calendar refCal, String tag) {
        CalendarDatabase db = CalendarDatabase.getInstance(context);

        int month = refCal.get(MONTH);
        int gregorianYear = refCal.get(YEAR);
        int dayIndex = refCal.get(DAY_OF_MONTH);

        // Secondary local info
        int bsCode = 594;
        // Same year rule as toLocalYear; with localMonth, the local month in force on the 1st, it
        // keys the record in the "month_" + tag table.
        int bsYear = gregorianYear - (month > 3 ? bsCode - 1 : bsCode);
        int localMonth = monthOffsets[month];
        DateCodec codec = DateCodec.getInstance();
        String key = codec.encodeCodeAlt(bsYear, localMonth);
        JSONObject json = db.getJson(key, "month_" + tag);
        CalendarMonth monthData = parseMonth(context, json, refCal);

        if (monthData != null) {
            // A local month begins on localStartDay of the previous Gregorian month, so days are
            // counted from that point, with 0 on the start day itself.
            Calendar prevCal = (Calendar) refCal.clone();
            byte localStartDay = monthData.getStartDay();
            int thisMonthDays = monthData.getDaysInMonth();
            prevCal.add(Calendar.MONTH, -1);
            prevCal.set(Calendar.DAY_OF_MONTH, localStartDay);
            int prevMonthDays = prevCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Example: on 10 March 2024 with start day 14, February has 29 days, giving 29 - 14 +
            // 10 = 25, below a 30-day local month, so the local day is 26; on 20 March the count
            // is 35, which rolls into the next local month as day 6.
            int daysLapsedAfterStart = prevMonthDays - localStartDay + dayIndex;
            int dayOfMonth = -1;

            if (daysLapsedAfterStart >= thisMonthDays) {
                dayOfMonth = daysLapsedAfterStart - thisMonthDays;
                // Moving past local month 11 wraps to 0 and starts the next local year.
                if (localMonth == 11) {
                    bsYear += 1;
                }
                localMonth = (localMonth + 1) % 12;
            } else {
                dayOfMonth = daysLapsedAfterStart;
            }

            // setting info to return
            DateFields daySt = new DateFields();
            // monthIndex, altYearIndex and altDayIndex take Gregorian values; yearIndex,
            // altMonthIndex and dayIndex take local ones, with dayIndex made 1-based.
            daySt.setMonthIndex(month);
            daySt.setAltYearIndex(gregorianYear);
            daySt.setAltDayIndex(dayIndex);
            daySt.setYearIndex(bsYear);
            daySt.setAltMonthIndex(localMonth);
            daySt.setDayIndex(dayOfMonth + 1);
            // Equals bsYear + 515; 1430 gives 1945.
            daySt.setEraYearIndex(bsYear + bsCode - 79);
            return daySt;
        }

        return null;
    }

    private CalendarMonth parseMonth(Context context, JSONObject json, Calendar refCal) {
        if (json == null) {
            return null;
        }
        CalendarMonth monthData = new CalendarMonth();
        // With the flavor flag the weekday, month length and previous month length come from "i",
        // "p" and "q"; only buildFromLocal reaches this branch.
        if (context.getResources().getBoolean(AppResourceIds.bool.calendar_local_flavor)) {
            // initial info from month data
            try {
                monthData.setFirstWeekday((byte) json.getInt("i"));
                monthData.setDaysInMonth(readPOffset(json));
                monthData.setPrevMonthDays(readQOffset(json));
            } catch (Exception e) {
                return null;
            }
        } else {
            // Otherwise they come from refCal's Gregorian month: firstWeekday is 0 for Sunday, and
            // stepping back one day from the 1st gives the previous month's length.
            int year = refCal.get(YEAR);
            int month = refCal.get(Calendar.MONTH);

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(DAY_OF_MONTH, 1);

            monthData.setFirstWeekday((byte) (cal.get(DAY_OF_WEEK) - 1));
            monthData.setDaysInMonth((byte) cal.getActualMaximum(DAY_OF_MONTH));
            cal.add(DAY_OF_MONTH, -1);
            monthData.setPrevMonthDays((byte) cal.get(DAY_OF_MONTH));
        }

        // calculate essential information based on month data
        try {
            // Both branches need "s" and "t"; a missing key yields null rather than a half-filled
            // month.
            monthData.setStartDay(readSOffset(json));
            monthData.setStartIndex(readTOffset(json));
        } catch (Exception e) {
            return null;
        }

        return monthData;
    }

    public boolean isDateChanged(Context context) {
        // Each lookup gets its own clone of the same India-zone instant, and the result is true
        // only when the two sources disagree on dayIndex; without the flavor flag both come from
        // the same path and agree.
        Calendar refCal = CalendarUtils.getIndiaCalendar();
        DateFields start = getPrimaryLocalDay(context, (Calendar) refCal.clone());
        DateFields end = getSecondaryLocalDay(context, (Calendar) refCal.clone());
        return end.getDayIndex() != start.getDayIndex();
    }
}
