package com.talmelio.basecal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test helpers: the billing stand-in bound as Android would bind it, and waiting on background work. */
public class StandIns {
    /** Lets the app's bind intent reach the billing stand-in, as Android would through the manifest. */
    public static void bindStore() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app.getString(R.string.bind_call)).setPackage(app.getString(R.string.vend)),
                new ComponentName(app, InAppBillingService.class),
                Robolectric.setupService(InAppBillingService.class).onBind(null));
    }

    /**
     * Runs the main looper until the condition holds (async tasks and Volley answer on other
     * threads); each pause also moves Robolectric's clock, so delayed posts run.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; SystemClock.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
