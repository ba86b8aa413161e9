package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.talmelio.v2.basecal.widget2.GlassWidgetRenderer;

/**
 * Implementation of App Widget functionality.
 */
public class CalWidgetOne extends AppWidgetProvider {
    /**
     * Reads the settings stored under this id in the "com.talmelio.basecal.CalWidgetOne"
     * preferences. That name must match the one the configure screen saves to.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId) {
        final int themeColor = CalWidgetOneConfigureActivity.loadThemeColor("com.talmelio.basecal.CalWidgetOne", context, appWidgetId);
        final boolean transparency = CalWidgetOneConfigureActivity.loadTransparency("com.talmelio.basecal.CalWidgetOne", context, appWidgetId);
        // The returned column count is discarded; drawing uses only color and transparency.
        CalWidgetOneConfigureActivity.loadColumns("com.talmelio.basecal.CalWidgetOne", context, appWidgetId, 1);

        RemoteViews views = GlassWidgetRenderer.getInstance().createOneGlassViews(context, themeColor, transparency);
        // An update failure is printed and swallowed, so onUpdate still reaches the remaining ids.
        try {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Drops the stored settings of each removed widget so they do not stay in the preferences
     * file.
     */
    @Override
    public void onDeleted(Context context, int[] ids) {
        for (int appWidgetId: ids) {
            CalWidgetOneConfigureActivity.deleteWidgetPrefs("com.talmelio.basecal.CalWidgetOne", context, appWidgetId);
        }
    }
}
