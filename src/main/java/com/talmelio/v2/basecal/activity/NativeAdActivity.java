/*
 * Gives calendar activities a way to load one native ad and show it in the fl_adplaceholder frame.
 * loadNativeAd requests the ad with video starting muted. When the ad arrives, the ad layout is
 * inflated, each asset view is registered and then filled or hidden, and the result replaces the
 * frame's children. Only the latest ad is kept, and onDestroy destroys it. Subclasses decide when
 * to call loadNativeAd, and a failed load changes nothing on screen.
 */
package com.talmelio.v2.basecal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talmelio.basecal.AppResourceIds;

public abstract class NativeAdActivity extends BaseCalendarActivity {
    /**
     * The ad currently shown. It is null until the first ad has been placed.
     */
    private UnifiedNativeAd nativeAd;

    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(AppResourceIds.id.ad_media);
        // All asset views are looked up inside adView, so the ad_unified layout must contain each
        // of these ids.
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(AppResourceIds.id.ad_headline));
        adView.setBodyView(adView.findViewById(AppResourceIds.id.ad_body));
        adView.setCallToActionView(adView.findViewById(AppResourceIds.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(AppResourceIds.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(AppResourceIds.id.ad_price));
        adView.setStarRatingView(adView.findViewById(AppResourceIds.id.ad_stars));
        adView.setStoreView(adView.findViewById(AppResourceIds.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(AppResourceIds.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Missing assets are hidden.
        if (nativeAd.getBody() == null) {
            // Absent text assets become INVISIBLE, which keeps their space so the layout does not
            // shift. The icon alone uses GONE and gives its space up.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd comes after every asset view is registered and filled, so the ad is bound to
        // the finished layout.
        adView.setNativeAd(nativeAd);

        // The controller is read for every ad, but callbacks are attached only when it reports
        // video content.
        VideoController vc = nativeAd.getVideoController();

        if (vc.hasVideoContent()) {

            // The override of onVideoEnd only defers to super, so it adds no behavior.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super runs first, then the last kept ad is released. nativeAd stays null if no ad was
        // ever placed.
        if (nativeAd != null) nativeAd.destroy();

    }

    protected void loadNativeAd() {
        // The ad unit id comes from the daily_native_advanced_id string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(AppResourceIds.string.daily_native_advanced_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout =
                        findViewById(AppResourceIds.id.fl_adplaceholder);
                // If the current layout has no placeholder, the loaded ad is neither shown nor
                // stored in nativeAd.
                if (frameLayout != null) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(AppResourceIds.layout.ad_unified, null);
                    // The ad it replaces is destroyed; the newest one is destroyed with the screen.
                    if (nativeAd != null) nativeAd.destroy();
                    // The new ad is stored before it is drawn, so onDestroy releases it even if it
                    // is replaced later.
                    nativeAd = unifiedNativeAd;
                    populateNativeAdView(unifiedNativeAd, adView);
                    // Old children are removed first, so the frame holds only the new ad view.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }

            }
        });


        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // The failure callback is empty, so a failed load leaves the placeholder as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        // Each call sends one request with a default AdRequest. Each ad that arrives replaces the
        // one on screen.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
