/*
 * Combines one AdMob and one Facebook interstitial behind AdSource and chooses between them by a
 * mode fixed at construction. loadAd starts loading on the networks the mode uses. setListener
 * routes events from both networks to one AdEventListener. isReady and isAvailable tell a caller
 * whether there is something to show. show displays at most one ad, preferring the mode's first
 * network and falling back to the other in modes 0 and 1.
 */
package com.talmelio.v2.basecal.ads;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMediator implements AdSource {

    // 0: AdMob, then Facebook; 1: Facebook, then AdMob; 2: AdMob only; 3: Facebook only
    private int mode;
    /**
     * Both interstitials are built in the constructor for every mode, so neither field is null;
     * the mode only decides which ones are loaded and shown.
     */
    private InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Set once setListener has run. It stops loadAd from replacing the forwarding AdMob listener
     * with its logging-only one.
     */
    private boolean listenerSet;

    public AdMediator(Context context, AdIdProvider idProvider, int mode) {
        this.mode = mode;
        admobInterstitial = createAdMobInterstitial(context, idProvider);
        facebookInterstitial = createFacebookInterstitial(context, idProvider);
    }

    /**
     * Key 1 of AdIdProvider is the AdMob ad unit and key 0 is the Facebook placement.
     */
    private InterstitialAd createAdMobInterstitial(Context context, AdIdProvider idProvider) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(idProvider.getAdUnitId(1));
        return interstitial;
    }

    private com.facebook.ads.InterstitialAd createFacebookInterstitial(Context context, AdIdProvider idProvider) {
        return new com.facebook.ads.InterstitialAd(context, idProvider.getAdUnitId(0));
    }

    @Override
    public void loadAd(AdRequest adRequest) {
        // Mode 2 loads AdMob and mode 3 loads Facebook. The default branch loads both and also
        // takes any mode outside 0 to 3, even though isReady and show ignore such modes.
        switch (mode) {
            case 2:
                admobInterstitial.loadAd(adRequest);
                // A listener set through setListener is kept; without one, failures are logged.
                if (!listenerSet) admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        Log.i("ADSC", "Failed to load:" + error);
                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                break;
            case 3:
                try {
                    facebookInterstitial.loadAd();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            default:
                admobInterstitial.loadAd(adRequest);
                // When setListener was never called, AdMob load failures are still written to the
                // log.
                if (!listenerSet) admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        Log.i("ADSC", "Failed to load:" + error);
                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                // AdMob has already started loading, so an exception from the Facebook load is
                // logged to Crashlytics and does not stop the AdMob attempt.
                try {
                    facebookInterstitial.loadAd();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
        }
    }

    @Override
    public void setListener(final AdEventListener listener) {
        // Set before the listeners are installed, so any later loadAd keeps them.
        listenerSet = true;
        // One listener receives events from both networks. In modes 0 and 1 it can get onAdLoaded
        // twice, or onAdFailed from one network while the other succeeds.
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                listener.onAdFailed(error);
                Log.i("ADSC", "Failed to load:" + error);
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }
        });
        // An exception while setting the Facebook listener is logged, and the AdMob listener
        // installed above stays in place.
        try {
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    listener.onAdLoaded();
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Facebook errors carry no code through to the listener; they arrive as 0.
                    listener.onAdFailed(0);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // ad.destroy() runs before the listener's onAdClosed.
                    ad.destroy();
                    // Closing is reported only after the Facebook ad has been destroyed.
                    listener.onAdClosed();
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean isReady() {
        // Network order matches show(). Mode 0 checks AdMob first and mode 1 checks Facebook
        // first. A Facebook ad counts only when isAdLoaded() is true and isAdInvalidated() is false. Modes outside 0..3
        // always return false.
        switch (mode) {
            // For example, in mode 0 with AdMob still loading and a valid Facebook ad loaded, this
            // returns true, and show() would display the Facebook ad.
            case 0:
                if (admobInterstitial.isLoaded()) {
                    return true;
                }
                return facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated();
            case 3:
                return facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated();
            case 2:
                return admobInterstitial.isLoaded();
            case 1:
                if (facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
                    return true;
                }
                if (admobInterstitial.isLoaded()) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean isAvailable() {
        // Same structure as isReady, except the AdMob check uses isLoading() instead of isLoaded(). The result
        // can therefore differ from what show() would display.
        switch (mode) {
            case 0:
                if (admobInterstitial.isLoading()) {
                    return true;
                }
                return facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated();
            case 3:
                return facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated();
            case 2:
                return admobInterstitial.isLoading();
            case 1:
                if (facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
                    return true;
                }
                if (admobInterstitial.isLoading()) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public void show() {
        // Each case checks the same conditions as isReady. When nothing is ready, it shows nothing
        // and calls no listener, so a caller should check isReady first.
        switch (mode) {
            case 0:
                if (admobInterstitial.isLoaded()) {
                    admobInterstitial.show();
                } else {
                    if (!facebookInterstitial.isAdInvalidated() && facebookInterstitial.isAdLoaded()) {
                        facebookInterstitial.show();
                    }
                }
                break;
            case 3:
                if (!facebookInterstitial.isAdInvalidated() && facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                }
                break;
            case 2:
                if (admobInterstitial.isLoaded()) {
                    admobInterstitial.show();
                }
                break;
            case 1:
                if (!facebookInterstitial.isAdInvalidated() && facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                } else {
                    if (admobInterstitial.isLoaded()) {
                        admobInterstitial.show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
