/*
 * Configuration screen for the 1x2 glass widget. onCreate builds the layout, fills the sample date
 * texts, draws the preview bitmap, then reads the widget id from the intent. The add button saves
 * theme colour, transparency, column count 2, edition and custom colour under the
 * "CalWidgetOneTwo" preferences name, which CalWidgetOneXTwo.updateWidget reads. It then redraws
 * the widget, returns RESULT_OK with the id and logs analytics. Cancel uses the inherited
 * closeListener.
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.calendarcommonhelper.date.CalendarDate;
import com.talmelio.v2.basecal.widget2.GlassWidgetRenderer;

import java.util.Calendar;

/**
 * The configuration screen for the {@link CalWidgetOneXTwo CalWidgetOneXTwo} AppWidget.
 */
public class CalWidgetOneTwoConfigureActivity extends ColorPickerActivity implements View.OnClickListener
{
    /**
     * Read only at the end of onCreate, so the views are built even when the id turns out to be
     * invalid.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    /**
     * The preferences name here has no "X", unlike the provider class name, and must stay
     * identical to the one CalWidgetOneXTwo reads and deletes.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // It is the responsibility of the configuration activity
            // to update the app widget
            final Context context = CalWidgetOneTwoConfigureActivity.this;
            saveThemeColor("com.talmelio.basecal.CalWidgetOneTwo", context, widgetId, themeColor);
            saveTransparency("com.talmelio.basecal.CalWidgetOneTwo", context, widgetId , transparencyEnabled);
            // The column count is always stored as 2 for this widget size.
            saveColumns("com.talmelio.basecal.CalWidgetOneTwo", context, widgetId, 2);
            saveEdition("com.talmelio.basecal.CalWidgetOneTwo", context, widgetId , editionEnabled);
            saveCustomColor("com.talmelio.basecal.CalWidgetOneTwo", context, widgetId , customColorEnabled);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            CalWidgetOneXTwo.updateWidget(context, appWidgetManager, widgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CalWidgetOneTwoConfigureActivity.this);
            AnalyticsTracker.getInstance().logEvent(firebaseAnalytics, "WIDGET_2X1");
            AnalyticsTracker.getInstance().logEvent(firebaseAnalytics, transparencyEnabled? "WIG_TRANS" : "WIG_NON_TRANS");
            FirebaseAnalytics.getInstance(context).setUserProperty("old_widget_user",
                    String.valueOf(editionEnabled));
            finish();
        }
    };

    @Override
    public void onColorChanged(int color) {
        ImageView imageView = findViewById(R.id.back_img_glass);
        // Redraws from the fields themeColor, transparencyEnabled and editionEnabled, not from the
        // color argument, so the fields must be updated before this call.
        imageView.setImageBitmap(GlassWidgetRenderer.getInstance().createOnex2GlassBitmap(this, themeColor, transparencyEnabled, editionEnabled));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // Set the view layout resource to use.
        setContentView(R.layout.cal_widget_onex2_configure);
        // Binds the colour controls before the first onColorChanged call further down.
        bindColorViews();

        Calendar local = CalendarUtils.getCalendarForRegion(getString(R.string.default_country));
        // Fixed sample date shown in the preview
        CalendarDate bengaliCal = new CalendarDate(23, 3, 1432);

        TextView dateText = findViewById(R.id.date_text);
        // The day comes from the fixed sample date, while the English day beside it comes from
        // today's calendar for the default country.
        dateText.setText(BengaliDigits.formatInt(bengaliCal.getDay(), this));

        TextView engdateText = findViewById(R.id.edate_text);
        engdateText.setText(BengaliDigits.formatInt(local.get(Calendar.DATE), this));

        String[] months = getResources().getStringArray(R.array.months);
        // The value from getMonth is used directly as an index into the months array, so that
        // array must cover every value it can return.
        String month = months[bengaliCal.getMonth()];
        TextView monthText = findViewById(R.id.month);
        monthText.setText(month);

        String[] engmonths = getResources().getStringArray(R.array.months_eng_assamese);
        // Calendar.MONTH is zero-based, from 0 for January to 11, so this array needs 12 entries
        // in calendar order.
        String engmonth = engmonths[local.get(Calendar.MONTH)];
        TextView engMonthText = findViewById(R.id.emonth);
        engMonthText.setText(engmonth);

        onColorChanged(themeColor);
        if(getResources().getBoolean(R.bool.feature_shakabda)) {
            findViewById(R.id.shakabda_switch).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.add_button).setOnClickListener(addClickListener);
        findViewById(R.id.cancel_button).setOnClickListener(closeListener);

        // Find the widget id from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishes without returning, so the listeners above are already attached. The
            // RESULT_CANCELED set earlier tells the host the placement was abandoned.
            finish();
        }
    }
}
