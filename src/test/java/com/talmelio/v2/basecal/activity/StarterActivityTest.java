/*
 * Starts StarterActivity with the launcher intent and checks what it leaves behind. That means the
 * CalendarActivity it opens, whether it finishes, the first-start time in PreferenceHelper and the
 * job it schedules. start() is shared by both tests and asserts the calendar was opened on every
 * launch.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.service.TalmelioJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();
    /**
     * MAIN plus LAUNCHER, limited to this package, is used both to resolve the launcher entry and
     * to start the activity.
     */
    private final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());

    private StarterActivity start() {
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class, launch).setup().get();
        Intent opened = shadowOf(starter).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), opened.getComponent().getClassName());
        return starter;
    }

    @Test
    public void launcherOpensTheCalendarAboveItselfAndSchedulesTheDailyJob() {
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(StarterActivity.class.getName(), launcher.activityInfo.name);
        // Not finishing means the starter stays below the calendar in the task.
        assertFalse(start().isFinishing());
        String startedKey = app.getString(AppResourceIds.string.key_started_first);
        long firstStart = prefs.getLongPref(app, startedKey);
        assertTrue(firstStart > 0);
        // Exactly one pending job is expected, and its extras name TalmelioJobService under
        // "service".
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(TalmelioJobService.class.getName(), jobs.get(0).getExtras().getString("service"));
        // a later start keeps the first start time
        Frames.idle(5);
        start();
        assertEquals(firstStart, prefs.getLongPref(app, startedKey));
    }

    @Test
    public void premiumUsersWhoSkipHomeGetTheCalendarAsTheRoot() {
        // "DnRqkxLK" at 6 together with skip home makes the starter finish after opening the
        // calendar.
        prefs.putIntPref(app, "DnRqkxLK", 6);
        prefs.putBooleanPref(app, app.getString(AppResourceIds.string.key_skip_home), true);
        assertTrue(start().isFinishing());
    }
}
