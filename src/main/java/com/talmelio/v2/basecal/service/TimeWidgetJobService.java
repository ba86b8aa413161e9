/*
 * Keeps one clock widget current by chaining jobs. Each run reads the widget id and type from the
 * job extras and redraws that widget. It then schedules the same job, with the same extras, for
 * the next minute through JobScheduler, keyed by the widget id.
 */
package com.talmelio.v2.basecal.service;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.talmelio.basecal.CalTimeWidget;
import com.talmelio.basecal.CalTimeWidgetOneXFour;
import com.talmelio.v2.help.jobs.JobScheduler;

public class TimeWidgetJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
            // The extras must carry both keys; scheduleWidgetJob writes them under the same names
            // for the next run.
            int widgetId = params.getExtras().getInt("com.talmelio.v2.basecal.wigid");
            String widgetType = params.getExtras().getString("com.talmelio.v2.basecal.wig.type");
            updateWidget(widgetId, widgetType);
            scheduleWidgetJob(widgetId, widgetType);
        // All work is done synchronously above, so the job reports nothing pending.
        return false;
    }

    private void scheduleWidgetJob(int widgetId, String widgetType) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.talmelio.v2.basecal.wigid", widgetId);
        bundle.putString("com.talmelio.v2.basecal.wig.type", widgetType);
        JobScheduler.getInstance().scheduleNextMinute(getApplicationContext(), TimeWidgetJobService.class, bundle, widgetId);
    }

    @Override
    public boolean onStopJob(final JobParameters job) {
        return true;
    }

    private void updateWidget(int widgetId, String widgetType) {
        try {
            AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(this);
            // Only "TIME4" and "TIME" are drawn; any other type, including null, only reschedules.
            if ("TIME4".equals(widgetType)) {
                CalTimeWidgetOneXFour.updateWidget(this, appWidgetMgr, widgetId);
            }
            if ("TIME".equals(widgetType)) {
                CalTimeWidget.updateWidget(this, appWidgetMgr, widgetId);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
