/*
 * Checks the clock widgets' minute refresh. Placing a widget through its configure activity books
 * a one-off job tagged "MWIG<id>-0", due just after the minute turns. A minute later, a repeating
 * job tagged "MWIG<id>" follows. Running a job redraws the widget and books the next one, and
 * deleting the widget cancels its jobs and removes its preference. Jobs are found by their "tag"
 * extra, and run plays the part of the JobDispatcher receiver. Native graphics make widget bitmaps
 * real, so pixels can be read. The default time zone is changed in one test and restored after
 * each test.
 */
package com.talmelio.v2.basecal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.firebase.jobdispatcher.GooglePlayReceiver;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.basecal.CalTimeWidget;
import com.talmelio.basecal.CalTimeWidgetConfigureActivity;
import com.talmelio.basecal.CalTimeWidgetOneXFour;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeWidgetJobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    /**
     * Captured when the test object is built, before a test changes the default. Without
     * restoreZone, later tests in the same JVM would run with the shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private Map<String, JobInfo> pendingJobs() {
        Map<String, JobInfo> jobs = new HashMap<>();
        // If two jobs share a tag, the one later in the list replaces the earlier in the map.
        for (JobInfo job : scheduler.getAllPendingJobs()) jobs.put(job.getExtras().getString("tag"), job);
        return jobs;
    }

    /** Android's job scheduling runs the job: the JobDispatcher's receiver binds to the app's job service. */
    private void run(JobInfo job) {
        GooglePlayReceiver receiver = Robolectric.setupService(GooglePlayReceiver.class);
        // onStartJob returning true means the work goes on after the call. idle lets it complete,
        // and the receiver must have called jobFinished by the end.
        assertTrue(receiver.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(receiver).getIsJobFinished());
    }

    @Test
    public void placedClockIsRedrawnJustAfterEachMinuteTurnsUntilItIsDeleted() {
        PreferenceHelper.getInstance().setTermsAgreed(app, true);
        PreferenceHelper.getInstance().setPanjikaKey(app, "0");
        // Binding id 5 to CalTimeWidget makes it a placed widget of that provider, so the
        // configure intent refers to a known widget.
        shadowOf(manager).bindAppWidgetId(5, new ComponentName(app, CalTimeWidget.class));
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        Robolectric.buildActivity(CalTimeWidgetConfigureActivity.class, configure).setup().get()
                .findViewById(AppResourceIds.id.add_button_t).performClick();

        // the first run is due one to two seconds after the minute turns; the every-minute job follows then
        JobInfo next = pendingJobs().get("MWIG5-0");
        // Adds the job's delay in whole seconds to the current second, modulo 60. Example: the
        // current second is 40 and the latency is 21500 ms; 40 + 21 = 61, and 61 % 60 = 1, so the
        // job is due at second 1. Integer division drops the latency's milliseconds, which is why
        // the accepted range reaches 3.
        long due = (Calendar.getInstance().get(Calendar.SECOND) + next.getMinLatencyMillis() / 1000) % 60;
        assertTrue("due at second " + due, due >= 1 && due <= 3);
        // The repeating job is not booked yet; the 61 seconds of idling below bring the delayed
        // post that books it.
        assertFalse(pendingJobs().containsKey("MWIG5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(28000, pendingJobs().get("MWIG5").getMinLatencyMillis());

        // an hour later on the device clock, the job draws the new time and books the next minute
        CharSequence before = shadowOf(manager).getViewFor(5).getContentDescription();
        // A zone one hour ahead of the current offset moves the wall clock the job reads, while
        // the instant stays the same.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(new Date().getTime()) + 3600000, "later"));
        // Cancelled first, as Android does for a job that starts. Without it, the containsKey
        // check below could find the old job instead of a newly booked one.
        scheduler.cancel(next.getId());
        run(next);
        assertNotEquals(before, shadowOf(manager).getViewFor(5).getContentDescription());
        assertTrue(pendingJobs().containsKey("MWIG5-0"));

        // The deletion broadcast goes straight to a new provider instance. It must cancel both of
        // widget 5's jobs and remove that widget's "appwidgetis24h_5" preference.
        new CalTimeWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
        assertTrue(pendingJobs().isEmpty());
        assertFalse(app.getSharedPreferences("com.talmelio.basecal.CalTimeWidget", 0).contains("appwidgetis24h_5"));
    }

    @Test
    public void cancellingClockOnesJobsLeavesClockTensJobs() {
        // This is the app's own scheduling helper, not Android's JobScheduler.
        com.talmelio.v2.help.jobs.JobScheduler jobs = com.talmelio.v2.help.jobs.JobScheduler.getInstance();
        jobs.schedulePair(app, TimeWidgetJobService.class, new Bundle(), 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        jobs.schedulePair(app, TimeWidgetJobService.class, new Bundle(), 1);
        // Tags must match exactly, not by prefix: "MWIG1" is a prefix of "MWIG10", so a prefix
        // match would also remove widget 10's jobs.
        jobs.cancelJobs(app, 1);
        assertEquals(new HashSet<>(Arrays.asList("MWIG10", "MWIG10-0")), pendingJobs().keySet());
    }

    @Test
    public void updateBroadcastStartsTheClassicClocksRefreshWhichRedrawsIt() {
        // createWidget runs the provider's update, which must book the one-off job for the new id.
        int id = shadowOf(manager).createWidget(CalTimeWidgetOneXFour.class, AppResourceIds.layout.widget2_glass);
        JobInfo next = pendingJobs().get("MWIG" + id + "-0");
        // The widget type travels in a PersistableBundle nested under the job's "extras" key.
        assertEquals("TIME4", next.getExtras().getPersistableBundle("extras").getString("com.talmelio.v2.basecal.wig.type"));
        // Stores opaque green under the widget's "appwidget_<id>" key. commit writes it at once,
        // so the job reads it when it runs.
        app.getSharedPreferences("com.talmelio.basecal.CalTimeWidgetOneXFour", 0).edit().putInt("appwidget_" + id, 0xFF00FF00).commit();
        run(next);
        Bitmap picture = ((BitmapDrawable) ((ImageView) shadowOf(manager).getViewFor(id)).getDrawable()).getBitmap();
        // The pixel three quarters down and three from the left edge must be exactly that colour
        // in the redrawn bitmap.
        assertEquals(0xFF00FF00, picture.getPixel(3, picture.getHeight() * 3 / 4));
    }
}
