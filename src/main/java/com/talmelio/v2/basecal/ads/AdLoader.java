/*
 * Loads a banner ad into views found inside a given parent, trying AdMob, Facebook, or one then
 * the other according to a mode. loadAd wires an AdCallback for the chosen mode and starts the
 * first network. In modes 0 and 1, that callback's failure path starts the second network with its
 * own callback. A successful load makes the banner visible and hides the caller's fallback view.
 * Failures are reported as Firebase Analytics events. The class holds no per-call state, so a
 * single shared instance serves all callers.
 */
package com.talmelio.v2.basecal.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.basecal.a.AdTestDevices;

public class AdLoader {

    /**
     * Created eagerly with the class and never replaced, so getInstance returns the same object on
     * every call.
     */
    private static AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }

    private AdLoader() {
    }

    /**
     * Expects parentView to contain an AdMob AdView under the sadDescView id. The request carries
     * the registered test devices. The callback runs from the AdMob listener, and the view becomes
     * visible only after a successful load.
     */
    private void loadAdMobBanner(final Context context, final View parentView, final AdCallback adCallback) {
        final AdView adView = parentView.findViewById(AppResourceIds.id.sadDescView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdTestDevices.addTestDevices(builder);
        final AdRequest request = builder.build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adCallback.onFailure();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adCallback.onSuccess();
                // Visibility changes after onSuccess, so a callback that hides the fallback view
                // runs first.
                adView.setVisibility(View.VISIBLE);
            }
        });
        // An exception thrown by loadAd is caught here, and neither callback runs for that
        // attempt.
        try {
            adView.loadAd(request);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new 50-high Facebook banner for each call, using the placement id from the
     * fb_banner_id string resource. It puts the banner into the banner_container layout found in
     * parentView, which is made visible on a successful load.
     */
    private void loadFacebookBanner(final Context context, final View parentView, final AdCallback adCallback) {
        AdTestDevices.registerTestDevices();
        final LinearLayout bannerContainer = parentView.findViewById(AppResourceIds.id.banner_container);
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, context.getString(AppResourceIds.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                adCallback.onSuccess();
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                adCallback.onFailure();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // A banner from an earlier fallback is destroyed and replaced, so banners don't pile up.
        if (bannerContainer.getChildAt(0) instanceof com.facebook.ads.AdView) ((com.facebook.ads.AdView) bannerContainer.getChildAt(0)).destroy();
        // The container holds only the new banner from here on, and loading starts after it is
        // attached.
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        adView.loadAd();
    }


    /**
     * @param parentView The parent view with ad objects
     * @param adMode 0: AdMob, then Facebook; 1: Facebook, then AdMob; 2: AdMob only; 3: Facebook only
     */
    public void loadAd(final Context context, final View parentView, final View fallbackView, int adMode) {
        // Stays null for an adMode outside 0 to 3, in which case the switch loads nothing.
        AdCallback mediationAdCallback = null;
        // For example, in mode 0 an AdMob failure logs SM_MOB_F and starts Facebook. A Facebook
        // success then hides fallbackView and logs SM_MADFB_S, while a second failure only logs
        // SM_MADFB_F and leaves fallbackView as it was.
        switch (adMode) {
            case 0:
                mediationAdCallback = new AdCallback() {
                    @Override
                    public void onSuccess() {
                        // The fallback view is hidden only once some banner has loaded; failures
                        // leave it untouched.
                        fallbackView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure() {
                        FirebaseAnalytics.getInstance(context).logEvent("SM_MOB_F", null);
                        loadFacebookBanner(context, parentView, new AdCallback() {
                            @Override
                            public void onSuccess() {
                                fallbackView.setVisibility(View.GONE);
                                FirebaseAnalytics.getInstance(context).logEvent("SM_MADFB_S", null);
                            }

                            @Override
                            public void onFailure() {
                                FirebaseAnalytics.getInstance(context).logEvent("SM_MADFB_F", null);
                            }
                        });
                    }
                };
                loadAdMobBanner(context, parentView, mediationAdCallback);
                break;
            case 1:
                // Mirror of mode 0 with the networks swapped: Facebook loads first and AdMob is
                // the fallback.
                mediationAdCallback = new AdCallback() {
                    @Override
                    public void onSuccess() {
                        fallbackView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure() {
                        FirebaseAnalytics.getInstance(context).logEvent("SM_FB_F", null);
                        loadAdMobBanner(context, parentView, new AdCallback() {
                            @Override
                            public void onSuccess() {
                                fallbackView.setVisibility(View.GONE);
                                FirebaseAnalytics.getInstance(context).logEvent("SM_MADMOB_S", null);
                            }

                            @Override
                            public void onFailure() {
                                FirebaseAnalytics.getInstance(context).logEvent("SM_MADMOB_F", null);
                            }
                        });
                    }
                };
                loadFacebookBanner(context, parentView, mediationAdCallback);
                break;
            case 2:
                // Single-network modes have no fallback: a failure only logs an event.
                mediationAdCallback = new AdCallback() {
                    @Override
                    public void onSuccess() {
                        fallbackView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure() {
                        FirebaseAnalytics.getInstance(context).logEvent("SM_MOB_F", null);
                    }
                };
                loadAdMobBanner(context, parentView, mediationAdCallback);
                break;
            case 3:
                mediationAdCallback = new AdCallback() {
                    @Override
                    public void onSuccess() {
                        fallbackView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure() {
                        FirebaseAnalytics.getInstance(context).logEvent("SM_FB_F", null);
                    }
                };
                loadFacebookBanner(context, parentView, mediationAdCallback);
                break;
        }
    }

}
