/*
 * Provider for a 1x4 time widget with two text lines. One line is a clock in device-local time;
 * the other is a day name plus the time in the default_country region. An update reads the
 * widget's saved edition, 24-hour, AM/PM, transparency, theme color, timezone and language
 * settings from the configure activity's preference file, then hands the built strings to
 * WidgetRenderer. Scheduling and cleanup follow the per-id pattern: a started service on Android
 * 7.1 and older, otherwise an immediate draw plus a job pair tagged "TIME4".
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.talmelio.calendar.CalendarUtils;
import com.talmelio.v2.basecal.service.TimeWidgetJobService;
import com.talmelio.v2.basecal.service.TimeWidgetService;
import com.talmelio.v2.basecal.widget2.WidgetRenderer;
import com.talmelio.v2.help.jobs.JobScheduler;

import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class CalTimeWidgetOneXFour extends AppWidgetProvider {


    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        // Only the edition flag is loaded here. renderWidget reads the remaining settings itself.
        boolean useEdition = CalTimeWidgetOneXFourConfigureActivity.loadEdition("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);

        renderWidget(context, appWidgetManager, appWidgetId, useEdition);

    }

    /**
     * Builds two strings. clockText uses the device's local time, and dayAndTime uses the
     * default_country region's time. Assamese mode uses formatTime, the short day-name array and
     * default_num_font; otherwise it uses English clock text in Roboto Thin.
     */
    private static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean useEdition) {
        boolean is24Hours = CalTimeWidgetOneXFourConfigureActivity.get24HoursPref("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        final boolean showAmPm = CalTimeWidgetOneXFourConfigureActivity.getAmPmPref("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        boolean transparent = CalTimeWidgetOneXFourConfigureActivity.loadTransparency("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        int themeColor = CalTimeWidgetOneXFourConfigureActivity.loadThemeColor("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        boolean useDayTimezone = CalTimeWidgetOneXFourConfigureActivity.getTimezonePref("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        boolean isAssamese = CalTimeWidgetOneXFourConfigureActivity.getLanguagePref("com.talmelio.basecal.CalTimeWidgetOneXFour", context, appWidgetId);
        Calendar currentLocalTime = Calendar.getInstance();
        Calendar targetTime = CalendarUtils.getCalendarForRegion(context.getString(AppResourceIds.string.default_country));

        // clockText always uses English formatting and the device zone, even in Assamese mode.
        String clockText = DateFormatter.getInstance().formatClockEnglish(is24Hours, currentLocalTime);

        String timeToDisplay;
        String amPmSuffix;
        if (isAssamese) {
            timeToDisplay = DateFormatter.getInstance().formatTime(context, is24Hours, targetTime);
        } else {
            timeToDisplay = DateFormatter.getInstance().formatClockEnglish(is24Hours, targetTime);
        }

        // In 12-hour mode, one of two suffix strings is chosen from the local time's AM/PM field.
        // It is appended only when showAmPm is on and Assamese mode is off.
        if (is24Hours) {
            amPmSuffix = "";
        } else {
            if (currentLocalTime.get(Calendar.AM_PM) == Calendar.AM) {
                amPmSuffix = "{}";
            } else {
                amPmSuffix = "|}";
            }
        }
        if (showAmPm && !isAssamese) {
            clockText += amPmSuffix;
        }
        // The same variable is reused for the region time. It is empty in 24-hour mode, otherwise
        // "AM" or "PM" from targetTime. This can differ from the local half of the day when the
        // two zones differ.
        if (is24Hours) {
            amPmSuffix = "";
        } else {
            if (targetTime.get(Calendar.AM_PM) == Calendar.AM) {
                amPmSuffix = "AM";
            } else {
                amPmSuffix = "PM";
            }
        }

        String dayAndTime;
        if (isAssamese) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes a
            // seven-entry array. Wednesday, value 4, reads index 3.
            dayAndTime = context.getResources().getStringArray(AppResourceIds.array.day_name_short_order)[targetTime.get(Calendar.DAY_OF_WEEK) - 1];
        } else {
            dayAndTime = CalendarUtils.getDayName(targetTime);
        }
        // In English mode with showAmPm on and 12-hour time, the line is the day name, a space,
        // the time, and then "AM" or "PM" with no space before it.
        dayAndTime += " " + timeToDisplay;
        if (showAmPm && !isAssamese) {
            dayAndTime += amPmSuffix;
        }

        String typefacePath = isAssamese ? context.getString(AppResourceIds.string.default_num_font) : "fonts/Roboto-Thin.ttf";

        // useDayTimezone is only passed on to the renderer. Both strings are built whether it is
        // set or not.
        RemoteViews rv = WidgetRenderer.getInstance().buildRemoteViews(context, appWidgetId, themeColor, transparent, typefacePath, clockText, useDayTimezone, dayAndTime, useEdition);
        appWidgetManager.updateAppWidget(appWidgetId, rv);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            context.startService(new Intent(context, TimeWidgetService.class));
        } else {
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
                Bundle bundle = new Bundle();
                bundle.putInt("com.talmelio.v2.basecal.wigid", appWidgetId);
                // The "TIME4" tag sets this widget apart from the "TIME" widget in the job bundle,
                // while the widget id keys the scheduled pair.
                bundle.putString("com.talmelio.v2.basecal.wig.type", "TIME4");
                JobScheduler.getInstance().schedulePair(context, TimeWidgetJobService.class, bundle, appWidgetId);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Removes this widget's saved settings and cancels its jobs, keyed by the same id used
            // when they were scheduled.
            CalTimeWidgetOneXFourConfigureActivity.removeWidgetPrefs(context, appWidgetId);
            JobScheduler.getInstance().cancelJobs(context, appWidgetId);
        }
    }
}
