// Stand-in for Facebook Audience Network: no ad network is reached. Loads report success or
// failure to their listeners on the main thread, as the network would; `networkReachable` says
// which (a test may set it to false so the app's fallbacks run).
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

public class AdSettings {
    public static volatile boolean networkReachable = true;
    /**
     * The devices are ignored here; the real AdSettings marks these devices as test devices so
     * they are served test ads.
     */
    public static void addTestDevices(Collection<String> devices) {
    }

    static void deliver(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
