/*
 * Builds the 1x4 clock widget by reusing GlassWidgetRenderer: createGlass for the tile,
 * drawCentered for the two lines and wrap for the RemoteViews. secondLine is computed once for the
 * picture and again for the description, both from the same arguments. The two match except where
 * the edition's local date reads today again. The typeface is loaded from the assets on every
 * render.
 */
package com.talmelio.v2.basecal.widget2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.widget.RemoteViews;

import com.talmelio.basecal.CalTimeWidgetOneXFourConfigureActivity;
import com.talmelio.v2.basecal.model.CalendarDisplay;

/**
 * Draws the classic 1x4 clock: the clock text large, then the day with the region time (only the
 * day when the region time is off), both in the given asset typeface on a tile of the chosen
 * colour. The edition adds today's local date with its Shakabda year. Both lines are the widget's
 * content description. Tapping the widget opens its configure screen again ("RECONFIG").
 */
public class WidgetRenderer {
    private static WidgetRenderer instance = new WidgetRenderer();

    private WidgetRenderer() {
    }

    public static WidgetRenderer getInstance() {
        return instance;
    }

    public RemoteViews buildRemoteViews(Context context, int appWidgetId, int themeColor, boolean transparent, String typefacePath,
                                        String clockText, boolean timezoneEnabled, String dayAndTime, boolean edition) {
        Bitmap bitmap = renderBitmap(context, themeColor, transparent, typefacePath, clockText, timezoneEnabled, dayAndTime, edition);
        Intent intent = new Intent(context, CalTimeWidgetOneXFourConfigureActivity.class);
        // Request code appWidgetId gives each widget its own PendingIntent; with one shared code,
        // FLAG_UPDATE_CURRENT would overwrite the widget id extra of the others, since intents
        // that differ only in extras count as equal.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("RECONFIG", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return GlassWidgetRenderer.wrap(context, bitmap, PendingIntent.getActivity(context, appWidgetId, intent,
                GlassWidgetRenderer.pendingFlags()), clockText + " " + secondLine(context, timezoneEnabled, dayAndTime, edition));
    }

    public Bitmap renderBitmap(Context context, int themeColor, boolean transparent, String typefacePath, String clockText,
                               boolean timezoneEnabled, String dayAndTime, boolean edition) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
        String secondLine = secondLine(context, timezoneEnabled, dayAndTime, edition);
        Bitmap bitmap = GlassWidgetRenderer.createGlass(context, 280, 100, themeColor, transparent);
        Canvas canvas = new Canvas(bitmap);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // The clock is 55% of the tile height, centred at 40%; the second line is 20%, centred at
        // 80%; both may shrink to fit 90% of the width.
        GlassWidgetRenderer.drawCentered(canvas, clockText, w / 2, h * 0.4f, h * 0.55f, w * 0.9f, typeface);
        GlassWidgetRenderer.drawCentered(canvas, secondLine, w / 2, h * 0.8f, h * 0.2f, w * 0.9f, typeface);
        return bitmap;
    }

    /**
     * With the timezone off, "Mon 10:30" gives "Mon"; a text with no space is kept whole.
     */
    private static String secondLine(Context context, boolean timezoneEnabled, String dayAndTime, boolean edition) {
        // dayAndTime is "<day> <time>"; without the region time only the day is shown
        String secondLine = timezoneEnabled || dayAndTime.lastIndexOf(' ') < 0 ? dayAndTime
                : dayAndTime.substring(0, dayAndTime.lastIndexOf(' '));
        // The edition appends two spaces, then the local date with its Shakabda year.
        if (edition) {
            secondLine += "  " + GlassWidgetRenderer.localDate(context, new CalendarDisplay(context), true);
        }
        return secondLine;
    }
}
