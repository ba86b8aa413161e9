/*
 * Receives interstitial load, failure with an error code, and close events.
 */
package com.talmelio.v2.basecal.ads;

public interface AdEventListener {
    public void onAdLoaded();

    public void onAdFailed(int error);

    public void onAdClosed();
}
