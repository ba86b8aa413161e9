// Stand-in for Google Mobile Ads' banner view: a loaded banner is a plain labelled box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad size or ad unit ID is needed, unlike the real view, which throws IllegalStateException
     * if they are not set before loadAd; the box is at least 50 dp high.
     */
    public void loadAd(AdRequest request) {
        final boolean reachable = MobileAds.networkReachable;
        MobileAds.deliver(new Runnable() {
            @Override
            public void run() {
                if (!reachable) {
                    if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                    return;
                }
                if (getChildCount() == 0) {
                    TextView label = new TextView(getContext());
                    label.setText("Ad");
                    label.setTextColor(Color.BLACK);
                    label.setGravity(Gravity.CENTER);
                    label.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
                    label.setBackgroundColor(0xFFFFE082);
                    addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
