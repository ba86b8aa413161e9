// Stand-in for the Firebase JobDispatcher: makes job triggers.
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) throw new IllegalArgumentException("bad window " + windowStart + ".." + windowEnd);
        return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
    }
}
