/*
 * AppWidget provider for the glass "plus" widget. For each id, updateWidget reads the theme
 * colour, transparency and edition settings saved under the "CalWidgetPlus" preferences name and
 * pushes RemoteViews built from them. Deleting a widget clears its stored settings.
 */
package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.talmelio.v2.basecal.widget2.GlassWidgetRenderer;

/**
 * Implementation of App Widget functionality.
 */
public class CalWidgetPlus extends AppWidgetProvider {
    /**
     * Reads all three settings with the same id and preferences name, so a mismatch with the
     * configure screen's saves would show defaults.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId) {
        final int themeColor = CalWidgetPlusConfigureActivity.loadThemeColor("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId);
        final boolean transparency = CalWidgetPlusConfigureActivity.loadTransparency("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId);
        final boolean edition = CalWidgetPlusConfigureActivity.loadEdition("com.talmelio.basecal.CalWidgetPlus", context, appWidgetId);

        RemoteViews views = GlassWidgetRenderer.getInstance().createPlusGlassViews(context, themeColor, transparency, edition);
        appWidgetManager.updateAppWidget(appWidgetId, views);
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
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted(Context context, int[] ids) {
        for (int appWidgetId: ids) {
            // Unlike updateWidget, this call takes no preferences name, only the context and the
            // id.
            CalWidgetPlusConfigureActivity.clearWidgetPrefs(context, appWidgetId);
        }
    }
}
