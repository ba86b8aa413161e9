/*
 * Provides the glass-style time widget. Each update reads the widget's saved 24-hour, timezone and
 * edition flags, formats the current time, and pushes a rendered text image to the host. On
 * Android 7.1 and older, updates go to a started service. On newer versions each widget is drawn
 * at once and a job pair is scheduled under its id. Deleting a widget clears its saved flags and
 * cancels its jobs, keyed by the same id.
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
import com.talmelio.v2.basecal.widget2.GlassWidgetRenderer;
import com.talmelio.v2.help.jobs.JobScheduler;

import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class CalTimeWidget extends AppWidgetProvider {

    /**
     * All three flags come from the preference file named after this class, and missing keys
     * default to false. A widget with no saved settings therefore shows 12-hour device-local time
     * without edition.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        boolean is24Hours = CalTimeWidgetConfigureActivity.get24HourPref("com.talmelio.basecal.CalTimeWidget", context, appWidgetId);
        boolean useDayTimezone = CalTimeWidgetConfigureActivity.getTimezonePref("com.talmelio.basecal.CalTimeWidget", context, appWidgetId);
        boolean useEdition = CalTimeWidgetConfigureActivity.getEditionPref("com.talmelio.basecal.CalTimeWidget", context, appWidgetId);
        // With the timezone flag set, the time comes from the default_country region instead of
        // the device zone.
        Calendar now = useDayTimezone ? CalendarUtils.getCalendarForRegion(context.getString(AppResourceIds.string.default_country)) : Calendar.getInstance();
        String timeToDisplay = DateFormatter.getInstance().formatClockDigits(is24Hours, now);
        RemoteViews rv = GlassWidgetRenderer.getInstance().createTextGlassViews(context, timeToDisplay, useEdition);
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
                // The job bundle carries the widget id and the type tag "TIME" so the job knows
                // which widget to redraw. The same id keys the scheduled pair that onDeleted
                // cancels.
                bundle.putInt("com.talmelio.v2.basecal.wigid", appWidgetId);
                bundle.putString("com.talmelio.v2.basecal.wig.type", "TIME");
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
            CalTimeWidgetConfigureActivity.clearPrefs(context, appWidgetId);
            JobScheduler.getInstance().cancelJobs(context, appWidgetId);
        }
    }
}
