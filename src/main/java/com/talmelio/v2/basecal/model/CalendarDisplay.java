/*
 * Wraps one DateFields and turns its indexes into the numbers, digit texts and month names that
 * the widgets and screens draw. The two-argument constructor asks CalendarCalculator for the
 * stored day and reads the build flags. The four-argument constructor falls back to computed
 * fields when none are given. Getters named with Alt, Lunar or Year read DateFields fields that do
 * not share their names, so check the mapping before changing one.
 */
package com.talmelio.v2.basecal.model;

import android.content.Context;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;

import java.util.Calendar;

/**
 * One day's local and Gregorian date as the screens show it, read from the DateFields that
 * CalendarCalculator computes. The primary date (getDayIndex, getMonthIndex, getYearValue and
 * their texts) is the local one in local and CALBD builds and the Gregorian one otherwise.
 */
public class CalendarDisplay {
    private final Context context;
    private final DateFields fields;
    private final boolean localFlavor;

    /**
     * Today in the region of default_country.
     */
    public CalendarDisplay(Context context) {
        this(context, CalendarUtils.getCalendarForRegion(
                context.getString(AppResourceIds.string.default_country)));
    }

    /**
     * The local flag is true when default_app_code is exactly CALBD or when the
     * calendar_local_flavor boolean resource is set.
     */
    public CalendarDisplay(Context context, Calendar calendar) {
        this(calendar, context, CalendarCalculator.getInstance().getCalendarDay(context, calendar),
                "CALBD".equals(context.getString(AppResourceIds.string.default_app_code))
                        || context.getResources().getBoolean(AppResourceIds.bool.calendar_local_flavor));
    }

    /**
     * localFlavor tells whether fields hold the local date as the primary one. Without fields (no
     * stored month for the date) the date is taken from the BengaliCalendar arithmetic.
     */
    public CalendarDisplay(Calendar calendar, Context context, DateFields fields, boolean localFlavor) {
        this.context = context;
        this.fields = fields != null ? fields : CalendarCalculator.getInstance().buildFromCalendarLib(calendar);
        // Tests the argument, not this.fields: computed fallback fields always count as local.
        this.localFlavor = fields == null || localFlavor;
    }

    public int getDayIndex() {
        return fields.getDayIndex();
    }

    /**
     * Zero-based month of the primary date.
     */
    public int getMonthIndex() {
        return fields.getAltMonthIndex();
    }

    public int getYearValue() {
        return fields.getYearIndex();
    }

    /**
     * The local day of the month, whichever calendar is primary.
     */
    public int getDayIndexForFlavor() {
        // When the local date is primary it sits in dayIndex; otherwise it is the secondary date,
        // held in altDayIndex.
        return localFlavor ? fields.getDayIndex() : fields.getAltDayIndex();
    }

    public String getDayText() {
        return BengaliDigits.formatInt(fields.getDayIndex(), context);
    }

    public String getAltMonthName() {
        return monthName(fields.getAltMonthIndex(), localFlavor);
    }

    public String getLunarYearText() {
        return BengaliDigits.formatInt(fields.getYearIndex(), context);
    }

    public String getDayOfMonthText() {
        return BengaliDigits.formatInt(fields.getAltDayIndex(), context);
    }

    public String getEnglishMonthName() {
        // monthIndex holds the secondary calendar, so the array choice is the reverse of
        // getAltMonthName: local names when Gregorian is primary.
        return monthName(fields.getMonthIndex(), !localFlavor);
    }

    public String getYearText() {
        return BengaliDigits.formatInt(fields.getAltYearIndex(), context);
    }

    public String getEraYearText() {
        return BengaliDigits.formatInt(fields.getEraYearIndex(), context);
    }

    /**
     * month is zero-based; a value outside the array's length throws
     * ArrayIndexOutOfBoundsException.
     */
    private String monthName(int month, boolean local) {
        return context.getResources().getStringArray(local ? AppResourceIds.array.months_real
                : AppResourceIds.array.months_eng_assamese)[month];
    }
}
