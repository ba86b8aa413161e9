// Stand-in for the Firebase JobDispatcher: what a running job knows of itself.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getService();

    String getTag();

    Bundle getExtras();

    boolean isRecurring();

    JobTrigger getTrigger();
}
