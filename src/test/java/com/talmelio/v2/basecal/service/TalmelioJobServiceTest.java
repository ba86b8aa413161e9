/*
 * Starts the app from the launcher, which must leave one pending job. It then plays the
 * scheduler's part by hand with runPendingJob, checking the notifications after each run: a tithi
 * start first, and the day's events only from 07:00. The AsyncTask executor is replaced with one
 * that runs tasks inline, so work the job starts has finished when the main looper goes idle.
 * Notifications accumulate across runs and are never cleared, so later checks include earlier
 * titles.
 */
package com.talmelio.v2.basecal.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.firebase.jobdispatcher.GooglePlayReceiver;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.v2.basecal.activity.StarterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegionClock.class, instrumentedPackages = "com.talmelio.calendar.CalendarUtils")
public class TalmelioJobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** Does what Android does when the job's window opens: runs the scheduled receiver, which binds to the app's job service. */
    private void runPendingJob() {
        // Takes the first pending job and assumes it is the only one. With none pending, get(0)
        // throws IndexOutOfBoundsException.
        JobInfo info = scheduler.getAllPendingJobs().get(0);
        scheduler.cancel(info.getId()); // a job that runs is no longer pending
        GooglePlayReceiver receiver = Robolectric.buildService(GooglePlayReceiver.class).create().get();
        // Only the job id and its extras carry real values; the receiver finds the job to run from
        // them. The callback and other fields are left null.
        receiver.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // Runs the main looper's queued work, including the binding to the job service and the
        // job's own posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Titles are taken in the manager's order. The last check therefore compares them as a
        // set.
        for (Notification n : notifications.getAllNotifications()) titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        return titles;
    }

    @Test
    public void theJobScheduledAtStartNotifiesATithiStartAndTheDaysEvents() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RegionClock.set(2025, 3, 13, 10, 50); // Chaturdashi ended at 10:37: Purnima has begun
        Robolectric.buildActivity(StarterActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        runPendingJob();
        String purnima = app.getResources().getStringArray(AppResourceIds.array.tithi_name)[14];
        assertEquals(Arrays.asList(purnima), titles());

        RegionClock.set(2025, 4, 14, 6, 30);
        // This run at 06:30 must post nothing new.
        runPendingJob();
        assertEquals(1, notifications.size()); // the day's events wait for 07:00
        RegionClock.set(2025, 4, 14, 8, 0);
        runPendingJob();
        // The Purnima title is still present from the first run, so the set holds one tithi title
        // and two event titles.
        assertEquals(new HashSet<>(Arrays.asList(purnima, "ড. বি. আর. আম্বেদকরের জন্মদিন", "চৈত্র সংক্রান্তি, চড়ক পূজা")),
                new HashSet<>(titles()));
        assertEquals(1, scheduler.getAllPendingJobs().size()); // scheduled again for its next window
    }
}
