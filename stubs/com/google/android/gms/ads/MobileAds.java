// Stand-in for Google Mobile Ads: no ad network is reached. Loads report success or failure to
// their listeners on the main thread, as the network would; `networkReachable` says which (a test
// may set it to false so the app's fallbacks run).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    public static volatile boolean networkReachable = true;

    /**
     * Does nothing; the real call starts the SDK with the given application ID.
     */
    public static void initialize(Context context, String applicationId) {
    }

    static void deliver(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
