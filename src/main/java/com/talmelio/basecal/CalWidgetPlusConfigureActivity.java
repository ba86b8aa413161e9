/*
 * Configuration screen shown when a plus-style calendar widget is placed or reconfigured. onCreate
 * applies the stored theme, wires the buttons, reads the widget id from the launching intent and
 * draws a first glass preview. Each color change redraws that preview from the inherited picker
 * state. Confirming writes the theme, transparency, edition and custom-color choices under the
 * widget id, refreshes that widget and returns RESULT_OK with the id. Cancelling or leaving keeps
 * the RESULT_CANCELED set at startup.
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.v2.basecal.widget2.GlassWidgetRenderer;

public class CalWidgetPlusConfigureActivity extends ColorPickerActivity {
   /**
    * Stays INVALID_APPWIDGET_ID until onCreate finds the id extra, and the add listener writes
    * every setting under this id.
    */
   int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

   /**
    * Removes only the "appwidget_" + id entry from the same preferences file the save calls use,
    * e.g. "appwidget_42" for id 42. The removal is applied asynchronously.
    */
   static void clearWidgetPrefs(Context context, int widgetId) {
      SharedPreferences.Editor editor = context.getSharedPreferences(
          "com.talmelio.basecal.CalWidgetPlus", Context.MODE_PRIVATE).edit();
      editor.remove("appwidget_" + widgetId);
      editor.apply();
   }

   @Override
   public void onColorChanged(int opaqueColor) {
      // The bitmap is rebuilt from the inherited themeColor, transparency and edition fields
      // rather than from the argument, so those fields must already hold the new values when this
      // runs.
      ImageView glassCanvasImageView = findViewById(R.id.back_img_glass);
      Bitmap glassBitmap = GlassWidgetRenderer.getInstance().createPlusGlassBitmap(this, themeColor, transparencyEnabled, editionEnabled);
      glassCanvasImageView.setImageBitmap(glassBitmap);
   }

   /**
    * Saves everything before calling updateWidget so the redraw reads the new values. It then
    * returns RESULT_OK with the widget id, which the host needs in order to keep the placed
    * widget.
    */
   View.OnClickListener addListener = new View.OnClickListener() {
      public void onClick(View v) {
         Context context = CalWidgetPlusConfigureActivity.this;

         saveThemeColor("com.talmelio.basecal.CalWidgetPlus", context,
             widgetId, themeColor);

         saveTransparency("com.talmelio.basecal.CalWidgetPlus", context,
             widgetId, transparencyEnabled);

         saveEdition("com.talmelio.basecal.CalWidgetPlus", context,
             widgetId, editionEnabled);

         saveCustomColor("com.talmelio.basecal.CalWidgetPlus", context,
             widgetId, customColorEnabled);

         CalWidgetPlus.updateWidget(context, AppWidgetManager.getInstance(context), widgetId);

         Intent resultValue = new Intent();
         resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
         setResult(RESULT_OK, resultValue);

         FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CalWidgetPlusConfigureActivity.this);
         // Produces the event name WIG_PLUS_TRANS or WIG_PLUS_NON_TRANS.
         String trackString = transparencyEnabled ? "TRANS" : "NON_TRANS";
         AnalyticsTracker.getInstance().logEvent(mFirebaseAnalytics, "WIG_PLUS_" + trackString);

         FirebaseAnalytics mFirebase = FirebaseAnalytics.getInstance(context);
         // The user property is the text "true" or "false", taken from the edition flag.
         mFirebase.setUserProperty("old_widget_user", String.valueOf(editionEnabled));
         finish();
      }
   };

   View.OnClickListener cancelListener = new View.OnClickListener() {
      public void onClick(View v) {
         // When launched with RECONFIG set to true, the task is sent to the back as well as
         // finished. Passing !isTaskRoot() lets the move succeed whether or not this activity is
         // the task root.
         if (getIntent().getBooleanExtra("RECONFIG", false)) {
            moveTaskToBack(!isTaskRoot());
         }
         finish();
      }
   };

   /**
    * Uses the theme id derived from the default_theme string resource when no current theme is
    * stored.
    */
   protected int resolveTheme() {
      final String defaultThemeKey = getString(R.string.default_theme);
      final int defaultThemeId = ThemeColors.getInstance().getThemeIdIgnoreCase(defaultThemeKey);
      return PreferenceHelper.getInstance().getThemeId(this, "com.talmelio.cal.theme.current.03", defaultThemeId);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setResult(RESULT_CANCELED);
      // The theme must be set before setContentView so the inflated layout picks up its colors.
      setTheme(resolveTheme());
      setContentView(R.layout.cal_widget_plus_configure);

      // Set the result to CANCELED.  This will cause the widget host to cancel
      // out of the widget placement if they press the back button.
      setResult(RESULT_CANCELED);

      bindColorViews();

      // Bind the action for the save button.
      findViewById(R.id.add_button).setOnClickListener(addListener);
      findViewById(R.id.cancel_button).setOnClickListener(cancelListener);

      // Show Shakabda control if enabled.
      if (getResources().getBoolean(R.bool.feature_shakabda)) {
         findViewById(R.id.shakabda_switch).setVisibility(View.VISIBLE);
      }

      Intent intent = getIntent();
      Bundle extras = intent.getExtras();
      if (extras != null) {
         // A missing extra leaves INVALID_APPWIDGET_ID in place, which triggers the bail-out
         // below.
         widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      }

      // If they gave us an intent without the widget id, just bail.
      if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
         finish();
         return;
      }

      // Draws the first preview. This is only reached with a valid widget id.
      onColorChanged(themeColor);
   }
}
