// Stand-in for Google Mobile Ads' native ad: plain assets that say it is a stand-in's ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final VideoController videoController = new VideoController();

    public UnifiedNativeAd(Context context) {
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "An ad from the stand-in network";
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(0xFF4CAF50);
            }
        };
    }

    /**
     * Price, store and star rating are always null here, while a real ad may carry any of them.
     */
    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return "Stand-in";
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
    }
}
