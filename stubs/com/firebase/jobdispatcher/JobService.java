// Stand-in for the Firebase JobDispatcher: the app's job services. GooglePlayReceiver binds to one
// and runs a job in it; jobFinished hands the result back.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class JobService extends Service {
    interface FinishCallback {
        void jobFinished(JobParameters job, boolean needsReschedule);
    }

    private FinishCallback finishCallback;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (finishCallback != null) finishCallback.jobFinished(job, needsReschedule);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    final class LocalBinder extends Binder {
        boolean start(JobParameters job, FinishCallback callback) {
            finishCallback = callback;
            return onStartJob(job);
        }
    }
}
