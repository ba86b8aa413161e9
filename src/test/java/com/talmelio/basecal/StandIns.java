package com.talmelio.basecal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.billing.InAppBillingService;
import com.sun.net.httpserver.HttpServer;
import com.talmelio.stubs.PurchaseVerifierServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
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

    /** Starts the purchase verifier where string purchase_verifier points, waiting while another test run holds the port. */
    public static HttpServer startVerifier() throws Exception {
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(200)) {
            try {
                return PurchaseVerifierServer.start(8933);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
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
