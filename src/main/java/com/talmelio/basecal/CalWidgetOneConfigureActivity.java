package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.v2.basecal.widget2.GlassWidgetRenderer;

/**
 * The configuration screen for the {@link CalWidgetOne CalWidgetOne} AppWidget.
 */
public class CalWidgetOneConfigureActivity extends ColorPickerActivity implements View.OnClickListener
{
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the intent extra.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    /**
     * Stores the settings before updateWidget, which reads color and transparency back from
     * preferences by this id. The column count is always 1 for this widget.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // It is the responsibility of the configuration activity
            // to update the app widget
            final Context context = CalWidgetOneConfigureActivity.this;
            saveThemeColor("com.talmelio.basecal.CalWidgetOne", context, widgetId, themeColor);
            saveTransparency("com.talmelio.basecal.CalWidgetOne", context, widgetId , transparencyEnabled);
            saveColumns("com.talmelio.basecal.CalWidgetOne", context, widgetId , 1);
            saveCustomColor("com.talmelio.basecal.CalWidgetOne", context, widgetId , customColorEnabled);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            CalWidgetOne.updateWidget(context, appWidgetManager, widgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Replaces the RESULT_CANCELED set in onCreate, so the host keeps the placed widget.
            setResult(RESULT_OK, resultValue);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CalWidgetOneConfigureActivity.this);
            AnalyticsTracker.getInstance().logEvent(firebaseAnalytics, "WIDGET_1X1");
            AnalyticsTracker.getInstance().logEvent(firebaseAnalytics, transparencyEnabled? "WIG_TRANS" : "WIG_NON_TRANS");
            finish();
        }
    };

    /**
     * Ignores the argument and draws from the themeColor and transparencyEnabled fields.
     */
    @Override
    public void onColorChanged(int color) {
        ImageView imageView = findViewById(R.id.back_img_glass);
        imageView.setImageBitmap(GlassWidgetRenderer.getInstance().createOneGlassBitmap(this, themeColor, transparencyEnabled));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.cal_widget_one_configure);
        bindColorViews();
        // Draws the first preview from the inherited themeColor. The widget id has not been read
        // yet at this point.
        onColorChanged(themeColor);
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
            finish();
        }
    }
}
