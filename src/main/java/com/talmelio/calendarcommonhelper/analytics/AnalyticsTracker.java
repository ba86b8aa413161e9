/*
 * Collects the app's analytics event names in one place. Named helpers such as trackShare map to
 * fixed event strings through logEvent, which adds no parameters. logEventWithValue adds a single
 * "value" parameter, and trackEvent adds "category" and "label".
 */
package com.talmelio.calendarcommonhelper.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Thin wrapper over FirebaseAnalytics.logEvent: each call logs one event by name, with its
 * optional values in the event's Bundle.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void logEvent(FirebaseAnalytics analytics, String event) {
        // A null value leaves the Bundle empty, so the event is logged without parameters.
        logEventWithValue(analytics, event, null);
    }

    /**
     * An empty or null value logs the event without parameters.
     */
    public void logEventWithValue(FirebaseAnalytics analytics, String event, String value) {
        Bundle bundle = new Bundle();
        if (value != null && value.length() > 0) {
            bundle.putString("value", value);
        }
        analytics.logEvent(event, bundle);
    }

    public void trackEvent(FirebaseAnalytics analytics, String category, String event, String label) {
        Bundle bundle = new Bundle();
        // category and label are always put, even when null or empty, unlike the value check in
        // logEventWithValue.
        bundle.putString("category", category);
        bundle.putString("label", label);
        analytics.logEvent(event, bundle);
    }

    public void logThemeOpen(FirebaseAnalytics analytics) {
        logEvent(analytics, "THEME_OPEN");
    }

    public void trackShare(FirebaseAnalytics analytics) {
        logEvent(analytics, "SHARE_APP");
    }

    public void trackRating(FirebaseAnalytics analytics) {
        logEvent(analytics, "RATE_APP");
    }

    public void logDrikSelected(FirebaseAnalytics analytics) {
        logEvent(analytics, "PANJIKA_DRIK");
    }

    public void logSuryaSelected(FirebaseAnalytics analytics) {
        logEvent(analytics, "PANJIKA_SURYA");
    }
}
