package com.talmelio.basecal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.talmelio.v2.basecal.widget2.GlassWidgetRenderer;

/**
 * Implementation of App Widget functionality.
 */
public class CalWidgetOneXTwo extends AppWidgetProvider {
    /**
     * Reads from the "com.talmelio.basecal.CalWidgetOneTwo" preferences, whose name differs from
     * this class name. It must match the name the configure screen saves under.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId) {
        final int themeColor = CalWidgetOneTwoConfigureActivity.loadThemeColor("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId);
        final boolean transparency = CalWidgetOneTwoConfigureActivity.loadTransparency("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId);
        final boolean edition = CalWidgetOneTwoConfigureActivity.loadEdition("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId);

        RemoteViews views = GlassWidgetRenderer.getInstance().createOnex2GlassViews(context, themeColor, transparency, edition);
        // Unlike CalWidgetOne, an update failure here is not caught. It propagates and stops the
        // loop in onUpdate.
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

    /**
     * Removes each deleted id's settings from the same preferences file that updateWidget reads.
     */
    @Override
    public void onDeleted(Context context, int[] ids) {
        for (int appWidgetId: ids) {
            CalWidgetOneTwoConfigureActivity.deleteWidgetPrefs("com.talmelio.basecal.CalWidgetOneTwo", context, appWidgetId);
        }
    }
}
