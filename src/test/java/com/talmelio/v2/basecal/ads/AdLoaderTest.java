/*
 * Checks how AdLoader picks ad networks by mode, and how AdMediator reports interstitial events.
 * Network availability is switched through static networkReachable flags on the two SDK classes.
 * Each load inflates a fresh banner_area, and the result is read back as a three-character string
 * showing which views are visible. tearDown restores both flags because static state outlives a
 * test.
 */
package com.talmelio.v2.basecal.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.talmelio.basecal.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        MobileAds.networkReachable = true;
        AdSettings.networkReachable = true;
    }

    /** Loads a banner in the given mode and networks; returns which views show: AdMob, Facebook, fallback. */
    private String load(int mode, boolean admob, boolean facebook) {
        MobileAds.networkReachable = admob;
        AdSettings.networkReachable = facebook;
        View area = LayoutInflater.from(activity).inflate(R.layout.banner_area, null);
        AdLoader.getInstance().loadAd(activity, area.findViewById(R.id.banner_holder), area.findViewById(R.id.adViewBack), mode);
        shadowOf(Looper.getMainLooper()).idle();
        // Each digit is 1 for a visible view, in the order AdMob, Facebook, fallback, so "010"
        // means only the Facebook view shows.
        return shown(area, R.id.sadDescView) + shown(area, R.id.banner_container) + shown(area, R.id.adViewBack);
    }

    private static String shown(View area, int id) {
        return area.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
    }

    @Test
    public void eachModeTriesItsNetworksInOrderAndFallsBack() {
        // The expected strings show the order for each mode. Mode 0 tries AdMob then Facebook, and
        // mode 1 tries Facebook then AdMob. Mode 2 tries only AdMob and mode 3 only Facebook. An
        // unknown mode such as 7 goes straight to the fallback.
        assertEquals("100", load(0, true, true));
        assertEquals("010", load(0, false, true));
        assertEquals("001", load(0, false, false));
        assertEquals("010", load(1, true, true));
        assertEquals("100", load(1, true, false));
        assertEquals("001", load(1, false, false));
        assertEquals("100", load(2, true, true));
        assertEquals("001", load(2, false, true));
        assertEquals("010", load(3, true, true));
        assertEquals("001", load(3, true, false));
        assertEquals("001", load(7, true, true));
    }

    @Test
    public void anInterstitialReportsToTheListenerSetBeforeItLoads() {
        final StringBuilder events = new StringBuilder();
        // The lambda builds a unit id for each network, for example "unit2" for network 2.
        AdMediator mediator = new AdMediator(activity, network -> "unit" + network, 2);
        mediator.setListener(new AdEventListener() {
            public void onAdLoaded() { events.append("loaded "); }
            public void onAdFailed(int error) { events.append("failed "); }
            public void onAdClosed() { events.append("closed"); }
        });
        // The listener is set before loadAd so that it receives the load event. The expected text
        // contains no failure.
        mediator.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        mediator.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded closed", events.toString());
    }
}
