package com.talmelio.v2.help.jobs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.firebase.jobdispatcher.e;
import com.firebase.jobdispatcher.g;
import com.firebase.jobdispatcher.l;
import com.firebase.jobdispatcher.s;
import com.firebase.jobdispatcher.v;
import com.firebase.jobdispatcher.w;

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
    public s triggerWindow(int windowEnd, int windowTolerance) {
        int windowStart = windowEnd - windowTolerance;
        return w.a(windowStart, windowEnd);
    }

    /**
     * Covers both tags used by schedulePair: "MWIG"+id for the repeating job and the same tag with
     * "0" appended for the one-shot job.
     */
    public void cancelJobs(Context context, int id) {
        final e dispatcher = new e(new g(context));
        String suffix = "" + id;
        dispatcher.a("MWIG" + suffix);
        dispatcher.a("MWIG" + suffix + "0");
    }

    public void scheduleRepeating(Context context, Class c, Bundle b) {
        final e dispatcher = new e(new g(context));
        l.a_2 repeating = dispatcher.a().a(c)
                .a("scar-repeating-job").b(true)
                .a(2).a(w.a(0, 300))
                .a(true).a(v.b).a(b);
        dispatcher.a(repeating.j());
    }

    public void scheduleNextMinute(Context context, Class c, Bundle b, int id) {
        final e dispatcher = new e(new g(context));
        // Milliseconds left in the current minute. At second 45 this is 15000; at second 0 it is a
        // full 60000.
        int millisTillEnd = (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        String tag = "MWIG" + id + "0";
        l.a_2 oneShot = dispatcher.a().a(c)
                .a(tag).b(false);
        int now = millisTillEnd / 1000;
        // The window opens one to two seconds after the next minute boundary, for example 16 to 17
        // when called at second 45.
        dispatcher.b(oneShot.a(w.a(now + 1, now + 2)).a(true).a(v.b).a(b).j());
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
        final e dispatcher = new e(new g(context));
        final l repeating = dispatcher.a().a(c)
                .a("MWIG" + id).b(true)
                .a(2).a(triggerWindow(30, 2))
                .a(true).a(v.b).a(b).j();

        // Same minute-boundary arithmetic as scheduleNextMinute, so the one-shot job and the
        // delayed hand-off line up.
        int millisTillEnd = (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        String tag = "MWIG" + id + "0";
        l.a_2 oneShot = dispatcher.a().a(c)
                .a(tag).b(false);
        int now = millisTillEnd / 1000;
        l job = oneShot.a(w.a(now + 1, now + 2)).a(true).a(v.b).a(b).j();

        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one. The repeating job is only passed on once the delay elapses, and
        // never if the process dies first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatcher.b(repeating);
            }
        }, millisTillEnd);
        dispatcher.b(job);
    }
}
