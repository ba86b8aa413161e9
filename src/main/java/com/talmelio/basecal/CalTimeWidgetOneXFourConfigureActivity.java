/*
 * Configuration screen for the 1x4 clock widget, keyed by the widget id taken from the launching
 * intent. onCreate loads that id's stored settings into the switches, and each toggle updates a
 * field and calls updatePreview. updatePreview re-renders the preview bitmap and also writes the
 * 24-hour, language, timezone and AM/PM settings at once. The add button then stores colour,
 * transparency, edition and custom-colour settings, updates the widget and returns RESULT_OK. The
 * "RECONFIG" intent extra makes every exit path also send the task to the back.
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.v2.basecal.activity.TermsActivity;
import com.talmelio.v2.basecal.widget2.WidgetRenderer;

import java.util.Calendar;

/**
 * The configuration screen for the {@link CalTimeWidgetOneXFour
 * CalTimeWidgetOneXFour} AppWidget.
 */
public class CalTimeWidgetOneXFourConfigureActivity extends ColorPickerActivity
{
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the intent; every load and save below is
     * keyed by this value.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Only the colour, transparency, edition and custom-colour values are saved here, because
     * updatePreview has already written the other four settings.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // It is the responsibility of the configuration activity
            // to update the app widget
            final Context context = CalTimeWidgetOneXFourConfigureActivity.this;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            saveThemeColor("com.talmelio.basecal.CalTimeWidgetOneXFour", context, widgetId, themeColor);
            saveTransparency("com.talmelio.basecal.CalTimeWidgetOneXFour", context, widgetId , transparencyEnabled);
            saveEdition("com.talmelio.basecal.CalTimeWidgetOneXFour", context, widgetId , editionEnabled);
            saveCustomColor("com.talmelio.basecal.CalTimeWidgetOneXFour", context, widgetId , customColorEnabled);

            // Calls the provider's onUpdate directly on a new instance so the placed widget is
            // drawn before this screen closes.
            new CalTimeWidgetOneXFour().onUpdate(context, appWidgetManager, new int[]{widgetId});
            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            // The host matches the result to the placement by this id, so it must be the same id
            // read in onCreate.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            AnalyticsTracker.getInstance().logEvent(FirebaseAnalytics.getInstance(CalTimeWidgetOneXFourConfigureActivity.this),
                    "CLASSIC_WIDGET");
            AnalyticsTracker.getInstance().logEvent(FirebaseAnalytics.getInstance(CalTimeWidgetOneXFourConfigureActivity.this),
                    use24Hours? "CLASSIC_24": "CLASSIC_12");
            AnalyticsTracker.getInstance().logEvent(FirebaseAnalytics.getInstance(CalTimeWidgetOneXFourConfigureActivity.this),
                    amPmEnabled? "CLASSIC_AMPM": "CLASSIC_GEN");
            FirebaseAnalytics.getInstance(context).setUserProperty("old_widget_user",
                    String.valueOf(editionEnabled));
            // A reconfigure launch moves the task back as well as finishing. It passes true when
            // this activity is not the task root, because moveTaskToBack with false only acts on
            // the root activity.
            if(getIntent().getBooleanExtra("RECONFIG", false)) {
                moveTaskToBack(!isTaskRoot());
            }
            finish();
        }
    };

    /**
     * Registered only on the two hour radio buttons, so any id other than the 24-hour one is
     * treated as the 12-hour button.
     */
    View.OnClickListener hourClickListener = new View.OnClickListener() {
        public void onClick(View hourButton) {
            if(hourButton != null) {
                if(hourButton.getId() == R.id.pref_hour_24) {
                    set24Hours(hourButton);
                } else {
                    set12Hours(hourButton);
                }
            }
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(getIntent().getBooleanExtra("RECONFIG", false)) {
                moveTaskToBack(!isTaskRoot());
            }
            finish();
        }
    };

    /**
     * Deletes the rows, 24-hour, language and columns keys for one id from the 1x4 widget's
     * preferences file, then applies the edit asynchronously.
     */
    static void removeWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences sp = context.getSharedPreferences("com.talmelio.basecal.CalTimeWidgetOneXFour", Context.MODE_PRIVATE);
        String key = "appwidgetrows_" + appWidgetId;
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);

        key = "appwidgetis24h_" + appWidgetId;
        edit.remove(key);

        key = "appwidgetisasmlng_" + appWidgetId;
        edit.remove(key);

        key = "appwidgetcols_" + appWidgetId;
        edit.remove(key);
        edit.apply();
    }

    /**
     * These defaults hold until loadSettings runs. amPmEnabled starts true to match the default
     * that getAmPmPref returns.
     */
    private boolean use24Hours = false;
    private boolean useLocalLanguage = false;
    private boolean timezoneEnabled = false;
    private boolean amPmEnabled = true;
    private SwitchCompat amPmSwitch = null;
    private SwitchCompat colorPickerSwitch = null;

    /**
     * Must run after amPmSwitch is assigned in onCreate, because the switch is dereferenced here.
     * The AM/PM switch is disabled whenever the stored mode is 24-hour.
     */
    private void loadSettings() {
        themeColor = loadThemeColor("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId);
        transparencyEnabled = loadTransparency("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId);
        customColorEnabled = loadCustomColor("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId);
        use24Hours = get24HoursPref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId);
        useLocalLanguage = getLanguagePref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId);
        timezoneEnabled = getTimezonePref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId);
        amPmEnabled = getAmPmPref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId);
        editionEnabled = loadEdition("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId);

        amPmSwitch.setEnabled(!use24Hours);
        amPmSwitch.setChecked(amPmEnabled);

        ((AppCompatRadioButton) findViewById(R.id.pref_hour_24)).setChecked(use24Hours);
        ((SwitchCompat) findViewById(R.id.trans_switch)).setChecked(transparencyEnabled);
        ((SwitchCompat) findViewById(R.id.timezone_switch)).setChecked(timezoneEnabled);
        ((SwitchCompat) findViewById(R.id.shakabda_switch)).setChecked(editionEnabled);
        ((SwitchCompat) findViewById(R.id.lang_switch_5)).setChecked(useLocalLanguage);
    }

    /**
     * Every save and get helper uses one preferences file per widget type, with the key formed as
     * prefix plus id. For example, id 7 gives the key "appwidgetis24h_7".
     */
    static void save24HoursPref(String widgetType, Context context, int widgetId, boolean use24Hours)
    {
        SharedPreferences sp = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        String key = "appwidgetis24h_" + widgetId;
        spe.putBoolean(key, use24Hours);
        spe.apply();
    }

    private void refreshPreview() {
        updatePreview();
    }

    static void saveLanguagePref(String widgetType, Context context, int widgetId, boolean useLocalLanguage)
    {
        SharedPreferences sp = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        String key = "appwidgetisasmlng_" + widgetId;
        spe.putBoolean(key, useLocalLanguage);
        spe.apply();
    }

    /**
     * Builds two strings, an English clock from the device calendar and a date line from the
     * calendar for the default country. It renders both into the preview image, then persists four
     * settings, so every toggle is saved as soon as it is made.
     */
    private void updatePreview()
    {
        Calendar now = Calendar.getInstance();
        Calendar localNow = CalendarUtils.getCalendarForRegion(getString(R.string.default_country));

        String hourStringEng = DateFormatter.getInstance().formatClockEnglish(use24Hours, now);
        String hourStringLocal = useLocalLanguage?
                DateFormatter.getInstance().formatTime(this, use24Hours, localNow):
                DateFormatter.getInstance().formatClockEnglish(use24Hours, localNow);

        // In 24-hour mode no suffix is used. Otherwise one of two literal suffixes is chosen by
        // the device clock's AM/PM field.
        String ampmClock = use24Hours ? "" : now.get(Calendar.AM_PM) == Calendar.AM? "{}" : "|}";
        String ampmLocal = use24Hours ? "" : localNow.get(Calendar.AM_PM) == Calendar.AM? "AM" : "PM";

        // Suffixes are added only when AM/PM is on and the local language is off. For example,
        // 12-hour, AM/PM on and English gives the clock plus its suffix, and the date line ending
        // in "AM" or "PM".
        hourStringEng = this.amPmEnabled && !useLocalLanguage? hourStringEng + ampmClock: hourStringEng;
        String font = useLocalLanguage? getString(R.string.default_num_font) : "fonts/Roboto-Thin.ttf";

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives indexes 0 to 6. The short
        // day-name array therefore needs at least seven entries.
        String date = useLocalLanguage? getResources().getStringArray(R.array.day_name_short_order)[localNow.get(Calendar.DAY_OF_WEEK) - 1]:
                CalendarUtils.getDayName(localNow);
        date = date + " " + hourStringLocal;
        // The AM/PM text is appended directly after the time, with no separator.
        date =  this.amPmEnabled && !useLocalLanguage? date + ampmLocal: date;

        ImageView imageView = findViewById(R.id.back_img_glass);
        imageView.setImageBitmap(WidgetRenderer.getInstance().renderBitmap(this, themeColor, transparencyEnabled, font,
                hourStringEng, timezoneEnabled, date, editionEnabled));

        save24HoursPref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId, use24Hours);
        saveLanguagePref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId, useLocalLanguage);
        saveTimezonePref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId, timezoneEnabled);
        saveAmPmPref("com.talmelio.basecal.CalTimeWidgetOneXFour", this, widgetId, amPmEnabled);
    }

    static void saveTimezonePref(String widgetType, Context context, int widgetId, boolean timezoneEnabled)
    {
        SharedPreferences sp = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        String key = "appwidgetistzone_" + widgetId;
        spe.putBoolean(key, timezoneEnabled);
        spe.apply();
    }

    static boolean get24HoursPref(String widgetType, Context context, int widgetId)
    {
        SharedPreferences sp = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        String key = "appwidgetis24h_" + widgetId;
        return sp.getBoolean(key, false);
    }

    static void saveAmPmPref(String widgetType, Context context, int widgetId, boolean amPmEnabled)
    {
        SharedPreferences sp = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        String key = "appwidgetampm_" + widgetId;
        spe.putBoolean(key, amPmEnabled);
        spe.apply();
    }

    static boolean getLanguagePref(String widgetType, Context context, int widgetId)
    {
        SharedPreferences sp = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        String key = "appwidgetisasmlng_" + widgetId;
        return sp.getBoolean(key, false);
    }

    static boolean getTimezonePref(String widgetType, Context context, int widgetId)
    {
        SharedPreferences sp = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        String key = "appwidgetistzone_" + widgetId;
        return sp.getBoolean(key, false);
    }

    /**
     * Unlike the other getters, this one defaults to true, so a widget with no stored value shows
     * AM/PM.
     */
    static boolean getAmPmPref(String widgetType, Context context, int widgetId)
    {
        SharedPreferences sp = context.getSharedPreferences(widgetType, Context.MODE_PRIVATE);
        String key = "appwidgetampm_" + widgetId;
        return sp.getBoolean(key, true);
    }

    @Override
    public void onColorChanged(int color) {
        updatePreview();
    }

    /**
     * Uses the theme id stored under the current-theme key. If none is stored, it falls back to
     * the default theme name, looked up case-insensitively.
     */
    protected int resolveTheme() {
        String defTheme = getString(R.string.default_theme);
        int defaultId = ThemeColors.getInstance().getThemeIdIgnoreCase(defTheme);
        return PreferenceHelper.getInstance().getThemeId(this, "com.talmelio.cal.theme.current.03", defaultId);
    }

    public void manageAmPm(View checkView)
    {
        if(checkView != null) {
            this.amPmEnabled = ((SwitchCompat) checkView).isChecked();
            refreshPreview();
        }
    }

    /**
     * Each change to the language switch clears AM/PM. The AM/PM switch stays enabled only in
     * English with 12-hour mode.
     */
    public void manageLanguage(View checkView)
    {
        if(checkView != null) {
            this.useLocalLanguage = ((SwitchCompat) checkView).isChecked();
            findViewById(R.id.am_pm_pref).setEnabled(!this.useLocalLanguage && !this.use24Hours);
            amPmSwitch.setChecked(false);
            this.amPmEnabled = false;
            refreshPreview();
        }
    }

    public void manageTimezone(View checkView)
    {
        if(checkView != null) {
            this.timezoneEnabled = ((SwitchCompat) checkView).isChecked();
            refreshPreview();
        }
    }

    /**
     * Request code 348 pairs with the TermsActivity launch in onCreate. Cancelling the terms
     * screen closes this screen too.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // check if we have got the result from terms agreed activity
        if ((348 == requestCode) && (resultCode == RESULT_CANCELED)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if(getIntent().getBooleanExtra("RECONFIG", false)) {
            moveTaskToBack(!isTaskRoot());
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The terms screen opens when the terms are not agreed, or when the panji feature flag is
        // set and isPanjikaNo is true. This screen keeps loading underneath it.
        if ((!PreferenceHelper.getInstance().isTermsAgreed(this))
                || (getResources().getBoolean(R.bool.feature_panji_set)
                && PreferenceHelper.getInstance().isPanjikaNo(this))) {
            final Intent it = new Intent(getApplicationContext(), TermsActivity.class);
            startActivityForResult(it, 348);
        }
        
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // Applied before setContentView so the layout is inflated with the resolved theme.
        setTheme(resolveTheme());

        // Find the widget id from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Returns right away so no views are looked up and no settings are loaded for an
            // invalid id.
            finish();
            return;
        }

        setContentView(R.layout.cal_time_widget_1x4_configure);
        amPmSwitch = findViewById(R.id.am_pm_pref);
        colorPickerSwitch = findViewById(R.id.color_picker_switch);
        // Loads the settings after the two switches are found and before the colour views are
        // bound and the listeners attached.
        loadSettings();
        bindColorViews();
        findViewById(R.id.add_button).setOnClickListener(addClickListener);
        findViewById(R.id.cancel_button).setOnClickListener(cancelClickListener);
        findViewById(R.id.pref_hour_12).setOnClickListener(hourClickListener);
        findViewById(R.id.pref_hour_24).setOnClickListener(hourClickListener);
        if(getResources().getBoolean(R.bool.feature_shakabda)) {
            findViewById(R.id.shakabda_switch).setVisibility(View.VISIBLE);
        }
        // The timezone switch is shown only when CalendarUtils.isToday returns false for the
        // default country.
        if(!CalendarUtils.isToday(getString(R.string.default_country))) {
            findViewById(R.id.timezone_switch).setVisibility(View.VISIBLE);
        }

        // The first preview also writes the loaded settings straight back to storage.
        refreshPreview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the colour-picker switch reflects customColorEnabled as loaded
        // from storage.
        updateColorPicker();
        colorPickerSwitch.setChecked(customColorEnabled);
    }

    /**
     * AM/PM is re-enabled only when the local language is off. amPmEnabled is left unchanged, so
     * after switching from 24-hour mode it remains false until the user turns it on.
     */
    public void set12Hours(View v) {
        use24Hours = false;
        findViewById(R.id.am_pm_pref).setEnabled(!useLocalLanguage);
        refreshPreview();
    }

    /**
     * 24-hour mode forces AM/PM off, both in the field and on the switch, before the preview
     * redraws.
     */
    public void set24Hours(View v) {
        use24Hours = true;
        amPmEnabled = false;
        findViewById(R.id.am_pm_pref).setEnabled(false);
        amPmSwitch.setChecked(false);
        refreshPreview();
    }
}
