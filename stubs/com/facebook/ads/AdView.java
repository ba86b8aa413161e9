// Stand-in for Facebook Audience Network's banner view: a loaded banner is a plain labelled box.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final AdSize size;
    private AdListener listener;

    /**
     * The placement ID is ignored, and every successful load gives the same labelled box, whereas
     * the real view fetches an ad for that placement.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean reachable = AdSettings.networkReachable;
        AdSettings.deliver(new Runnable() {
            @Override
            public void run() {
                if (!reachable) {
                    if (listener != null) listener.onError(AdView.this, AdError.NETWORK_ERROR);
                    return;
                }
                if (getChildCount() == 0) {
                    TextView label = new TextView(getContext());
                    label.setText("Ad");
                    label.setTextColor(Color.BLACK);
                    label.setGravity(Gravity.CENTER);
                    label.setMinHeight((int) (size.getHeight() * getResources().getDisplayMetrics().density));
                    label.setBackgroundColor(0xFF90CAF9);
                    addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                if (listener != null) listener.onAdLoaded(AdView.this);
            }
        });
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
