/*
 * Interstitial source contract: load with a request, attach a listener, check readiness, then
 * show.
 */
package com.talmelio.v2.basecal.ads;

import com.google.android.gms.ads.AdRequest;

public interface AdSource {
    public void loadAd(AdRequest adRequest);

    public void setListener(AdEventListener listener);

    public boolean isReady();

    public boolean isAvailable();

    public void show();
}
