/*
 * Configuration screen shown when a time widget is placed. Fields track the user's 12/24-hour,
 * timezone and edition choices. Each change redraws a preview bitmap and writes every flag to
 * shared preferences keyed by the widget id, where the provider later reads them. Confirm runs the
 * provider's update for this one id, returns RESULT_OK with the id, and logs analytics. Cancel or
 * back leaves the preset RESULT_CANCELED, so the host drops the widget. If the terms checks fail,
 * a terms screen opens first, and cancelling it closes this screen.
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.v2.basecal.activity.TermsActivity;
import com.talmelio.v2.basecal.widget2.GlassWidgetRenderer;

import java.util.Calendar;

/**
 * The configuration screen for the {@link CalTimeWidget CalTimeWidget} AppWidget.
 */
public class CalTimeWidgetConfigureActivity extends AppCompatActivity {

    /**
     * Stays INVALID until onCreate reads the id from the launch intent. onCreate finishes early if
     * it is still invalid.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * refreshPreview has already saved the preferences, so the provider update here reads the
     * final choices. The result must carry the id from the launch intent.
     */
    View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            // It is the responsibility of the configuration activity to update the app widget
            Context context = CalTimeWidgetConfigureActivity.this;
            // Let's update the widget.
            new CalTimeWidget().onUpdate(context, AppWidgetManager.getInstance(context),
                    new int[]{appWidgetId});
            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            AnalyticsTracker.getInstance().logEvent(FirebaseAnalytics.getInstance(CalTimeWidgetConfigureActivity.this), "TIME_WIDGET_1X4");
            // Logs a generic placement event, then a second event naming the chosen hour format.
            AnalyticsTracker.getInstance().logEvent(FirebaseAnalytics.getInstance(CalTimeWidgetConfigureActivity.this), is24Hours ? "TIME_WIDGET_24_1X4" : "TIME_WIDGET_12_1X4");
            finish();
        }
    };
    View.OnClickListener hourListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the 24-hour view id selects 24-hour mode. Any other view routed here selects
            // 12-hour mode.
            if (null != v) {
                if (v.getId() == AppResourceIds.id.pref_hour_24) {
                    set24Hours(v);
                } else {
                    set12Hours(v);
                }
            }
        }
    };
    View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * These false defaults match the false defaults of the preference getters, so the first
     * preview matches what an unconfigured widget shows.
     */
    private boolean is24Hours = false;
    private boolean useAsmLanguage = false;
    private boolean useTimezone = false;
    private boolean useEdition = false;

    /**
     * Always uses the CalTimeWidget preference file and removes all four keys for the id. apply
     * writes in the background.
     */
    static void clearPrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("com.talmelio.basecal.CalTimeWidget", Context.MODE_PRIVATE).edit();
        prefs.remove("appwidgetistzone_" + appWidgetId);
        prefs.remove("appwidgetis24h_" + appWidgetId);
        prefs.remove("appwidgetisasmlng_" + appWidgetId);
        prefs.remove("appwidgetvers_" + appWidgetId);
        prefs.apply();
    }

    /**
     * Each flag is stored under a key prefix plus the widget id. For example, id 12 gives
     * "appwidgetvers_12", so several widgets keep separate settings in one file.
     */
    static void setEditionPref(String widgetType, Context context, int appWidgetId, boolean useEdition) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("appwidgetvers_" + appWidgetId, useEdition);
        prefs.apply();
    }

    /**
     * Returns false when no value was saved for this id.
     */
    static boolean getEditionPref(String widgetType, Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        return prefs.getBoolean("appwidgetvers_" + appWidgetId, false);
    }

    static void set24HourPref(String widgetType, Context context, int appWidgetId, boolean is24Hours) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("appwidgetis24h_" + appWidgetId, is24Hours);
        prefs.apply();
    }

    static boolean get24HourPref(String widgetType, Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        return prefs.getBoolean("appwidgetis24h_" + appWidgetId, false);
    }

    static void setAsmLanguagePref(String widgetType, Context context, int appWidgetId, boolean isAssamese) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("appwidgetisasmlng_" + appWidgetId, isAssamese);
        prefs.apply();
    }

    static boolean getTimezonePref(String widgetType, Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        return prefs.getBoolean("appwidgetistzone_" + appWidgetId, false);
    }

    static void setTimezonePref(String widgetType, Context context, int appWidgetId, boolean isDayTimezone) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("appwidgetistzone_" + appWidgetId, isDayTimezone);
        prefs.apply();
    }

    /**
     * Computes the time the widget would show and draws it. It then saves all four flags, so every
     * toggle is stored immediately and confirm writes nothing itself.
     */
    private void refreshPreview() {
        Calendar now = useTimezone ? CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country)) : Calendar.getInstance();
        String timeToDisplay = DateFormatter.getInstance().formatClockDigits(is24Hours, now);
        showPreview(timeToDisplay);
        set24HourPref("com.talmelio.basecal.CalTimeWidget", CalTimeWidgetConfigureActivity.this, appWidgetId, is24Hours);
        setAsmLanguagePref("com.talmelio.basecal.CalTimeWidget", CalTimeWidgetConfigureActivity.this, appWidgetId, useAsmLanguage);
        setTimezonePref("com.talmelio.basecal.CalTimeWidget", CalTimeWidgetConfigureActivity.this, appWidgetId, useTimezone);
        setEditionPref("com.talmelio.basecal.CalTimeWidget", CalTimeWidgetConfigureActivity.this, appWidgetId, useEdition);
    }

    public void showPreview(String timeToDisplay) {
        ImageView imageView = findViewById(AppResourceIds.id.back_img_glass);
        Bitmap bitmap = GlassWidgetRenderer.getInstance().createTextGlassBitmap(this, timeToDisplay, useEdition);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Looks up the default theme id by the name in resources and passes it as the default to the
     * stored theme lookup.
     */
    protected int resolveTheme() {
        String defaultThemeName = getString(AppResourceIds.string.default_theme);
        int defaultThemeId = ThemeColors.getInstance().getThemeIdIgnoreCase(defaultThemeName);
        return PreferenceHelper.getInstance().getThemeId(this, "com.talmelio.cal.theme.current.03", defaultThemeId);
    }

    /**
     * Called from the layout. The view must be a SwitchCompat, or the cast throws ClassCastException.
     */
    public void manageEdition(View v) {
        if (null != v) {
            // Reads the switch state, then refreshes, which also saves the edition flag.
            useEdition = ((SwitchCompat) v).isChecked();
            refreshPreview();
        }
    }

    public void manageLanguage(View v) {
        if (null != v) {
            SwitchCompat toggle = (SwitchCompat) v;
        }
    }

    /**
     * Called from the layout. The view must be a SwitchCompat, or the cast throws ClassCastException.
     */
    public void manageTimezone(View v) {
        if (null != v) {
            // Reads the switch state, then refreshes, which also saves the timezone flag.
            useTimezone = ((SwitchCompat) v).isChecked();
            refreshPreview();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // 348 is the request code used when starting the terms screen. A cancelled result closes
        // configuration with RESULT_CANCELED still set, so the widget is not added.
        if (348 == request) {
            if (RESULT_CANCELED == result) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Terms open when they are not yet agreed, or when feature_panji_set is on and isPanjikaNo
        // holds. This activity keeps building its layout behind the terms screen.
        if (!PreferenceHelper.getInstance().isTermsAgreed(CalTimeWidgetConfigureActivity.this) ||
                (getResources().getBoolean(AppResourceIds.bool.feature_panji_set) && PreferenceHelper.getInstance().isPanjikaNo(CalTimeWidgetConfigureActivity.this))) {
            final Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
            startActivityForResult(intent, 348);
        }


        // Set the result to CANCELED. This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(resolveTheme());

        setContentView(AppResourceIds.layout.cal_time_widget_configure);
        this.findViewById(AppResourceIds.id.add_button_t).setOnClickListener(confirmListener);
        this.findViewById(AppResourceIds.id.cancel_button_t).setOnClickListener(cancelListener);
        this.findViewById(AppResourceIds.id.pref_hour_12).setOnClickListener(hourListener);
        this.findViewById(AppResourceIds.id.pref_hour_24).setOnClickListener(hourListener);
        // The shakabda switch is made visible only when the feature_shakabda flag is true.
        if (getResources().getBoolean(AppResourceIds.bool.feature_shakabda)) {
            this.findViewById(AppResourceIds.id.shakabda_switch).setVisibility(View.VISIBLE);
        }

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The widget id falls back to INVALID when the extra is missing.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Returning here stops refreshPreview from saving preferences under the invalid id.
            finish();
            return;
        }

        // The timezone switch is made visible only when CalendarUtils.isToday returns false for
        // default_country. Otherwise useTimezone stays false.
        if (!CalendarUtils.isToday(getString(AppResourceIds.string.default_country))) {
            this.findViewById(AppResourceIds.id.timezone_switch).setVisibility(View.VISIBLE);
        }
        // Draws the first preview and saves the default flags for this id.
        refreshPreview();
    }

    /**
     * Called by hourListener. Each call switches the mode, redraws the preview and saves the
     * flags.
     */
    public void set12Hours(View v) {
        is24Hours = false;
        refreshPreview();
    }

    public void set24Hours(View v) {
        is24Hours = true;
        refreshPreview();
    }
}
