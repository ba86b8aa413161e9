/*
 * Shared helpers for Robolectric tests whose work leaves the main thread. One starts the local
 * purchase verifier server; the other pumps the main looper until a condition set by background
 * work holds.
 */
package com.talmelio.basecal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.talmelio.stubs.PurchaseVerifierServer;

import java.net.BindException;
import java.util.concurrent.Callable;

/** Test helpers: the purchase verifier, and waiting on background work. */
public class StandIns {
    /** Starts the purchase verifier where string purchase_verifier points, waiting while another test run holds the port. */
    public static HttpServer startVerifier() throws Exception {
        // Retries every 200 ms for up to two minutes of wall time. Only BindException is retried,
        // so any other failure from start propagates at once, and the caller is left holding the
        // returned server.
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
        // done is called on every pass and once more after the loop, so it must have no side
        // effects. The final assertTrue turns a ten-second timeout into an assertion failure
        // rather than a silent return.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; SystemClock.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
