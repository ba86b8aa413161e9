/*
 * Scheduled job that, on each run, posts today's event notifications when the regional hour is 7
 * to 11 and runs the tithi check when it is enabled. Up to Android 7.1 it hands both off to
 * NotifService and TithiService. On later versions it runs EventNotifier and TithiNotifier in an
 * AsyncTask and reports completion from onPostExecute.
 */
package com.talmelio.v2.basecal.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

import java.util.Calendar;

public class TalmelioJobService extends JobService {
    private AsyncTask updateTask;

    @Override
    public boolean onStartJob(final JobParameters job) {
        boolean checkTithi;
        // For the "CALBD" app code the tithi check follows the user preference; every other app
        // code always checks.
        boolean isCalbd = "CALBD".equalsIgnoreCase(getString(AppResourceIds.string.default_app_code));
        if (isCalbd) {
            checkTithi = PreferenceHelper.getInstance()
                    .isPrefEnabled(this, AppResourceIds.string.pref_noti_tithi_key);
        } else {
            checkTithi = true;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            Calendar cal = CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country));
            int hr = cal.get(Calendar.HOUR_OF_DAY);
            // From hour 7 up to, but not including, 12.
            if (hr >= 7 && hr < 12) {
                NotifService.startNotifService(getApplicationContext());
            }
            if (checkTithi) {
                TithiService.enqueueCheck(this);
            }
        } else {
            Calendar cal = CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country));
            int hr = cal.get(Calendar.HOUR_OF_DAY);
            final Context context = this;
            final boolean enableTithi = checkTithi;
            // The hour is read here, before the task starts, so a task that runs late still uses
            // the hour at job start.
            updateTask = new AsyncTask() {
                @Override
                protected Integer doInBackground(Object[] objects) {
                    if (hr >= 7 && hr < 12) {
                        EventNotifier.getInstance().notifyEvents(context);
                    }
                    if (enableTithi) {
                        TithiNotifier.getInstance().notifyTithi(context);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // false: the finished job is not rescheduled for a retry.
                    jobFinished(job, false);
                }
            };
            updateTask.execute();
        }
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters job) {
        // Only the AsyncTask path has work to cancel; returning true asks for the job to be
        // retried, and false leaves it dropped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (updateTask != null) {
                updateTask.cancel(true);
                return true;
            }
        }
        return false;
    }
}
