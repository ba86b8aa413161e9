// Stand-in for the Firebase JobDispatcher's Play services driver: hands each job on to Android's own
// job scheduling (android.app.job.JobScheduler), which runs GooglePlayReceiver when the job's window
// opens.
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;

public final class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private android.app.job.JobScheduler scheduler() {
        return (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    static int jobId(String tag) {
        return tag.hashCode();
    }

    @Override
    public int schedule(Job job) {
        int id = jobId(job.getTag());
        if (!job.shouldReplaceCurrent() && scheduler().getPendingJob(id) != null) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        JobTrigger.ExecutionWindowTrigger window = (JobTrigger.ExecutionWindowTrigger) job.getTrigger();
        PersistableBundle extras = new PersistableBundle();
        extras.putString("service", job.getService());
        extras.putString("tag", job.getTag());
        extras.putInt("recurring", job.isRecurring() ? 1 : 0);
        extras.putInt("lifetime", job.getLifetime());
        extras.putInt("windowStart", window.getWindowStart());
        extras.putInt("windowEnd", window.getWindowEnd());
        extras.putPersistableBundle("extras", toPersistable(job.getExtras()));
        RetryStrategy retry = job.getRetryStrategy();
        android.app.job.JobInfo info = new android.app.job.JobInfo.Builder(id, new ComponentName(context, GooglePlayReceiver.class))
                .setMinimumLatency(window.getWindowStart() * 1000L)
                .setOverrideDeadline(window.getWindowEnd() * 1000L)
                .setBackoffCriteria(retry.initialBackoff * 1000L, retry.policy == RetryStrategy.RETRY_POLICY_LINEAR
                        ? android.app.job.JobInfo.BACKOFF_POLICY_LINEAR : android.app.job.JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setPersisted(job.getLifetime() == Lifetime.FOREVER)
                .setExtras(extras)
                .build();
        return scheduler().schedule(info) == android.app.job.JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    @Override
    public int cancel(String tag) {
        scheduler().cancel(jobId(tag));
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    /** Rebuilds the job that schedule handed on, from the extras Android's scheduler kept. */
    static Job fromPersistable(PersistableBundle extras) {
        PersistableBundle values = extras.getPersistableBundle("extras");
        Bundle bundle = new Bundle();
        if (values != null) copy(values, bundle);
        // The rebuilt job always has replaceCurrent set and the linear default retry strategy,
        // whatever the scheduled job had, so a recurring job that GooglePlayReceiver schedules
        // again keeps its window and extras but not its retry strategy.
        return new Job(extras.getString("service"), extras.getString("tag"), extras.getInt("recurring") == 1,
                extras.getInt("lifetime"), Trigger.executionWindow(extras.getInt("windowStart"), extras.getInt("windowEnd")),
                true, RetryStrategy.DEFAULT_LINEAR, bundle);
    }

    private static PersistableBundle toPersistable(Bundle bundle) {
        PersistableBundle out = new PersistableBundle();
        copy(bundle, out);
        return out;
    }

    /** Copies the values a job's extras hold between a Bundle and the PersistableBundle Android's scheduler keeps. */
    private static void copy(BaseBundle from, BaseBundle to) {
        // Only int, long, double and boolean values keep their type; any other value comes back as
        // its toString text, and null values are dropped.
        for (String key : from.keySet()) {
            Object value = from.get(key);
            if (value instanceof Integer) to.putInt(key, (Integer) value);
            else if (value instanceof Long) to.putLong(key, (Long) value);
            else if (value instanceof Double) to.putDouble(key, (Double) value);
            else if (value instanceof Boolean) to.putBoolean(key, (Boolean) value);
            else if (value != null) to.putString(key, value.toString());
        }
    }
}
