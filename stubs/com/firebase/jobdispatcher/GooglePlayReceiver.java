// Stand-in for the Firebase JobDispatcher's receiver: Android's job scheduling runs it when a job's
// window opens; it binds to the app's JobService named by the job, runs the job there, and schedules
// a recurring job again once it has finished.
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class GooglePlayReceiver extends android.app.job.JobService {
    @Override
    public boolean onStartJob(final android.app.job.JobParameters params) {
        final Job job = GooglePlayDriver.fromPersistable(params.getExtras());
        Intent intent = new Intent();
        intent.setClassName(this, job.getService());
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                final ServiceConnection self = this;
                JobService.FinishCallback done = new JobService.FinishCallback() {
                    @Override
                    public void jobFinished(JobParameters finished, boolean needsReschedule) {
                        finish(params, job, self, needsReschedule);
                    }
                };
                if (!(binder instanceof JobService.LocalBinder) || !((JobService.LocalBinder) binder).start(job, done)) {
                    finish(params, job, this, false);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return bindService(intent, connection, BIND_AUTO_CREATE);
    }

    private void finish(android.app.job.JobParameters params, Job job, ServiceConnection connection, boolean needsReschedule) {
        unbindService(connection);
        jobFinished(params, needsReschedule);
        if (job.isRecurring() && !needsReschedule) new GooglePlayDriver(this).schedule(job);
    }

    /**
     * The app's JobService.onStopJob is never called here; the stub only asks for the job to be
     * rescheduled, while the real receiver tells the JobService to stop the job.
     */
    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        return true;
    }
}
