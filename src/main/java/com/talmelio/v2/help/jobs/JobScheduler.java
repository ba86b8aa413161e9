package com.talmelio.v2.help.jobs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

/**
 * Process-wide singleton. Each call builds its own dispatcher from the given context.
 */
public class JobScheduler {

    private static final JobScheduler INSTANCE = new JobScheduler();

    private JobScheduler() {
    }

    public static JobScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * The window ends at windowEnd and starts windowTolerance earlier, so triggerWindow(30, 2)
     * gives 28 to 30.
     */
    public JobTrigger triggerWindow(int windowEnd, int windowTolerance) {
        int windowStart = windowEnd - windowTolerance;
        return Trigger.executionWindow(windowStart, windowEnd);
    }

    /**
     * Covers both tags used by schedulePair: "MWIG"+id for the repeating job and the same tag with
     * "-0" appended for the one-shot job, so id 1's one-shot tag is not id 10's repeating one.
     */
    public void cancelJobs(Context context, int id) {
        final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        String suffix = "" + id;
        dispatcher.cancel("MWIG" + suffix);
        dispatcher.cancel("MWIG" + suffix + "-0");
    }

    public void scheduleRepeating(Context context, Class c, Bundle b) {
        final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job.Builder repeating = dispatcher.newJobBuilder().setService(c)
                .setTag("scar-repeating-job").setRecurring(true)
                .setLifetime(Lifetime.FOREVER).setTrigger(Trigger.executionWindow(0, 300))
                .setReplaceCurrent(true).setRetryStrategy(RetryStrategy.DEFAULT_LINEAR).setExtras(b);
        dispatcher.schedule(repeating.build());
    }

    public void scheduleNextMinute(Context context, Class c, Bundle b, int id) {
        final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // Milliseconds left in the current minute. At second 45 this is 15000; at second 0 it is a
        // full 60000.
        int millisTillEnd = (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        String tag = "MWIG" + id + "-0";
        Job.Builder oneShot = dispatcher.newJobBuilder().setService(c)
                .setTag(tag).setRecurring(false);
        int now = millisTillEnd / 1000;
        // The window opens one to two seconds after the next minute boundary, for example 16 to 17
        // when called at second 45.
        dispatcher.mustSchedule(oneShot.setTrigger(Trigger.executionWindow(now + 1, now + 2)).setReplaceCurrent(true).setRetryStrategy(RetryStrategy.DEFAULT_LINEAR).setExtras(b).build());
    }

    /**
     * Schedules a one-shot job at the start of the next minute and, once that minute starts,
     * the recurring job.
     * @param context the context
     * @param c the class used by intent for JOB
     * @param b the data bundle for the intent for JOB
     * @param id the job id
     */
    public void schedulePair(Context context, Class c, Bundle b, int id) {
        final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        final Job repeating = dispatcher.newJobBuilder().setService(c)
                .setTag("MWIG" + id).setRecurring(true)
                .setLifetime(Lifetime.FOREVER).setTrigger(triggerWindow(30, 2))
                .setReplaceCurrent(true).setRetryStrategy(RetryStrategy.DEFAULT_LINEAR).setExtras(b).build();

        // Same minute-boundary arithmetic as scheduleNextMinute, so the one-shot job and the
        // delayed hand-off line up.
        int millisTillEnd = (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        String tag = "MWIG" + id + "-0";
        Job.Builder oneShot = dispatcher.newJobBuilder().setService(c)
                .setTag(tag).setRecurring(false);
        int now = millisTillEnd / 1000;
        Job job = oneShot.setTrigger(Trigger.executionWindow(now + 1, now + 2)).setReplaceCurrent(true).setRetryStrategy(RetryStrategy.DEFAULT_LINEAR).setExtras(b).build();

        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one. The repeating job is only passed on once the delay elapses, and
        // never if the process dies first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatcher.mustSchedule(repeating);
            }
        }, millisTillEnd);
        dispatcher.mustSchedule(job);
    }
}
