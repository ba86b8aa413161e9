// Stand-in for the Firebase JobDispatcher: what schedules jobs on the platform.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);
}
