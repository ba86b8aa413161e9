/*
 * Builds every glass widget picture the same way. createGlass paints the tinted rounded tile,
 * drawCentered writes each white line at fractions of the tile size, and wrap puts the bitmap into
 * the widget2_glass layout with a tap intent and a spoken description. Each view builder draws the
 * bitmap and builds the description from separate CalendarDisplay reads of today, so both reflect
 * the date at the time of the call. The class keeps no state beyond its singleton, so calls need
 * no particular order.
 */
package com.talmelio.v2.basecal.widget2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.RemoteViews;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.model.CalendarDisplay;

/**
 * Draws the "glass" home-screen widgets: a rounded tile in the chosen colour (see-through when
 * transparent) showing today's local and Gregorian date, or a clock text. Each picture is one
 * bitmap; the RemoteViews show it in widget2_glass, with the drawn date or time as its content
 * description, and open the app when tapped. The edition flag adds the Shakabda year to the local date.
 */
public class GlassWidgetRenderer {
    /**
     * Eager singleton created with the class; it has no fields, so one instance serves every
     * widget.
     */
    private static GlassWidgetRenderer instance = new GlassWidgetRenderer();

    private GlassWidgetRenderer() {
    }

    public static GlassWidgetRenderer getInstance() {
        return instance;
    }

    /**
     * Clock widget: the given time on a translucent tile of the default theme's dark colour.
     */
    public RemoteViews createTextGlassViews(Context context, String timeText, boolean edition) {
        // Outside the edition, the description is the time text alone.
        return wrap(context, createTextGlassBitmap(context, timeText, edition), openApp(context),
                edition ? timeText + " " + localDate(context, new CalendarDisplay(context), true) : timeText);
    }

    public Bitmap createTextGlassBitmap(Context context, String timeText, boolean edition) {
        // The clock tile takes no user colour; it always uses the default theme's dark colour,
        // drawn see-through.
        int color = ThemeColors.getInstance().getDarkColor(context,
                ThemeColors.getInstance().getThemeIdIgnoreCase(context.getString(AppResourceIds.string.default_theme)));
        Bitmap bitmap = createGlass(context, 250, 80, color, true);
        Canvas canvas = new Canvas(bitmap);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // The edition splits the tile: the time in the upper part at 48% of the height, and the
        // local date with its Shakabda year below at 17%. Otherwise the time alone is centred at
        // 60%; at scale 2 the tile is 500 x 160 px, which gives 96 px text.
        if (edition) {
            CalendarDisplay today = new CalendarDisplay(context);
            drawCentered(canvas, timeText, w / 2, h * 0.4f, h * 0.48f, w * 0.9f, Typeface.DEFAULT_BOLD);
            drawCentered(canvas, localDate(context, today, true), w / 2, h * 0.8f, h * 0.17f, w * 0.9f, Typeface.DEFAULT);
        } else {
            drawCentered(canvas, timeText, w / 2, h / 2, h * 0.6f, w * 0.9f, Typeface.DEFAULT_BOLD);
        }
        return bitmap;
    }

    /**
     * 1x1 tile: local day and month, the Gregorian day and month below.
     */
    public RemoteViews createOneGlassViews(Context context, int color, boolean transparent) {
        // This tile has no edition flag, so the description always uses the local year word.
        return wrap(context, createOneGlassBitmap(context, color, transparent), openApp(context), dateText(context, false));
    }

    public Bitmap createOneGlassBitmap(Context context, int color, boolean transparent) {
        CalendarDisplay today = new CalendarDisplay(context);
        Bitmap bitmap = createGlass(context, 100, 100, color, transparent);
        Canvas canvas = new Canvas(bitmap);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Three lines share one centre column and 85% of the width; sizes drop from 40% to 15% to
        // 11% of the height, so the day number dominates.
        drawCentered(canvas, today.getDayText(), w / 2, h * 0.36f, h * 0.4f, w * 0.85f, Typeface.DEFAULT_BOLD);
        drawCentered(canvas, today.getAltMonthName(), w / 2, h * 0.66f, h * 0.15f, w * 0.85f, Typeface.DEFAULT);
        drawCentered(canvas, today.getDayOfMonthText() + " " + today.getEnglishMonthName(),
                w / 2, h * 0.85f, h * 0.11f, w * 0.85f, Typeface.DEFAULT);
        return bitmap;
    }

    /**
     * 2x1 tile: local date on the left, Gregorian date on the right, each with its year.
     */
    public RemoteViews createOnex2GlassViews(Context context, int color, boolean transparent, boolean edition) {
        return wrap(context, createOnex2GlassBitmap(context, color, transparent, edition), openApp(context),
                dateText(context, edition));
    }

    public Bitmap createOnex2GlassBitmap(Context context, int color, boolean transparent, boolean edition) {
        CalendarDisplay today = new CalendarDisplay(context);
        Bitmap bitmap = createGlass(context, 200, 100, color, transparent);
        Canvas canvas = new Canvas(bitmap);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // The left column is centred at a quarter of the width and the right at three quarters,
        // each capped at 42% of the width so that neither crosses the divider drawn at the middle.
        drawCentered(canvas, today.getDayText(), w / 4, h * 0.34f, h * 0.38f, w * 0.42f, Typeface.DEFAULT_BOLD);
        drawCentered(canvas, today.getAltMonthName(), w / 4, h * 0.64f, h * 0.15f, w * 0.42f, Typeface.DEFAULT);
        drawCentered(canvas, localYear(context, today, edition), w / 4, h * 0.85f, h * 0.11f, w * 0.42f, Typeface.DEFAULT);
        drawCentered(canvas, today.getDayOfMonthText(), w * 3 / 4, h * 0.34f, h * 0.38f, w * 0.42f, Typeface.DEFAULT_BOLD);
        drawCentered(canvas, today.getEnglishMonthName(), w * 3 / 4, h * 0.64f, h * 0.15f, w * 0.42f, Typeface.DEFAULT);
        drawCentered(canvas, today.getYearText(), w * 3 / 4, h * 0.85f, h * 0.11f, w * 0.42f, Typeface.DEFAULT);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0x99 is 153 of 255, about 60% opaque white.
        line.setColor(0x99FFFFFF);
        // Scales with the tile but is never thinner than 1 px: at scale 2 the 200 px high tile
        // gets a 2 px line.
        line.setStrokeWidth(Math.max(1f, h / 100f));
        canvas.drawLine(w / 2, h * 0.15f, w / 2, h * 0.85f, line);
        return bitmap;
    }

    /**
     * Large tile: weekday, local date and year, and the full Gregorian date.
     */
    public RemoteViews createPlusGlassViews(Context context, int color, boolean transparent, boolean edition) {
        return wrap(context, createPlusGlassBitmap(context, color, transparent, edition), openApp(context),
                dateText(context, edition));
    }

    public Bitmap createPlusGlassBitmap(Context context, int color, boolean transparent, boolean edition) {
        CalendarDisplay today = new CalendarDisplay(context);
        // The weekday comes from a fresh region calendar, separate from the CalendarDisplay above.
        String dayName = CalendarCalculator.getDayNameFull(context,
                CalendarUtils.getCalendarForRegion(context.getString(AppResourceIds.string.default_country)));
        Bitmap bitmap = createGlass(context, 180, 180, color, transparent);
        Canvas canvas = new Canvas(bitmap);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        drawCentered(canvas, dayName, w / 2, h * 0.14f, h * 0.1f, w * 0.85f, Typeface.DEFAULT);
        drawCentered(canvas, today.getDayText(), w / 2, h * 0.36f, h * 0.26f, w * 0.85f, Typeface.DEFAULT_BOLD);
        drawCentered(canvas, today.getAltMonthName(), w / 2, h * 0.56f, h * 0.11f, w * 0.85f, Typeface.DEFAULT);
        drawCentered(canvas, localYear(context, today, edition), w / 2, h * 0.69f, h * 0.08f, w * 0.85f, Typeface.DEFAULT);
        drawCentered(canvas, today.getDayOfMonthText() + " " + today.getEnglishMonthName() + " " + today.getYearText(),
                w / 2, h * 0.86f, h * 0.09f, w * 0.85f, Typeface.DEFAULT);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(0x99FFFFFF);
        line.setStrokeWidth(Math.max(1f, h / 180f));
        // Short horizontal rule across the middle 60% of the width, between the local year line at
        // 69% and the Gregorian line at 86%.
        canvas.drawLine(w * 0.2f, h * 0.77f, w * 0.8f, h * 0.77f, line);
        return bitmap;
    }

    /**
     * Today's local date, then the Gregorian one: what the calendar tiles show, told to screen readers.
     */
    private static String dateText(Context context, boolean edition) {
        CalendarDisplay today = new CalendarDisplay(context);
        // The Gregorian part is always day, month name and year, whatever the edition.
        return localDate(context, today, edition) + ", " + today.getDayOfMonthText() + " "
                + today.getEnglishMonthName() + " " + today.getYearText();
    }

    static String localDate(Context context, CalendarDisplay today, boolean edition) {
        return today.getDayText() + " " + today.getAltMonthName() + " " + localYear(context, today, edition);
    }

    /**
     * Local year with its era word: the Shakabda year in the edition, else the local year.
     */
    static String localYear(Context context, CalendarDisplay today, boolean edition) {
        // Edition builds show the era year from eraYearIndex; other builds show getLunarYearText,
        // which is the primary year index.
        if (edition) {
            return today.getEraYearText() + " " + context.getString(AppResourceIds.string.shakabda);
        }
        return today.getLunarYearText() + " " + context.getString(AppResourceIds.string.vaskarabda);
    }

    /**
     * A rounded tile of widthDp x heightDp (at most 2 px per dp, to keep RemoteViews small): the
     * colour opaque or see-through, a lighter upper half and a thin light rim.
     */
    static Bitmap createGlass(Context context, int widthDp, int heightDp, int color, boolean transparent) {
        // At density 3 the cap gives a 100 dp tile 200 px instead of 300; at density 1.5 it stays
        // at 150.
        float scale = Math.min(context.getResources().getDisplayMetrics().density, 2f);
        int width = Math.round(widthDp * scale);
        int height = Math.round(heightDp * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float radius = 12 * scale;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // setColor also sets alpha, so the alpha must be set after it; 0x59 is 89 of 255, about
        // 35% opaque.
        paint.setAlpha(transparent ? 0x59 : 0xFF);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // This setColor replaces the tile's alpha too, so the highlight is white at 0x22, about
        // 13%, over the top half.
        paint.setColor(0x22FFFFFF);
        canvas.drawRoundRect(new RectF(0, 0, width, height / 2f), radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale);
        paint.setColor(0x66FFFFFF);
        // A stroke straddles its path, so insetting by half the stroke width keeps the whole rim
        // inside the bitmap.
        canvas.drawRoundRect(new RectF(scale / 2, scale / 2, width - scale / 2, height - scale / 2), radius, radius, paint);
        return bitmap;
    }

    /**
     * Draws white text centred on (cx, cy), made smaller when it is wider than maxWidth.
     */
    static void drawCentered(Canvas canvas, String text, float cx, float cy, float textSize, float maxWidth, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setShadowLayer(2, 1, 1, 0x80000000);
        // Shrinking assumes the width grows in proportion to the text size: a text 120 px wide
        // with maxWidth 90 is drawn at 75% of textSize. An empty text measures 0 and is never
        // shrunk.
        float width = paint.measureText(text);
        if (width > maxWidth) {
            paint.setTextSize(textSize * maxWidth / width);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their average centres the glyph
        // box on cy: with ascent -40 and descent 10, the baseline goes to cy + 15 and the box
        // spans cy - 25 to cy + 25.
        canvas.drawText(text, cx, cy - (metrics.ascent + metrics.descent) / 2, paint);
    }

    static RemoteViews wrap(Context context, Bitmap bitmap, PendingIntent onTap, String text) {
        // The bitmap, the description and the tap target all go on the same widget2_image view.
        RemoteViews views = new RemoteViews(context.getPackageName(), AppResourceIds.layout.widget2_glass);
        views.setImageViewBitmap(AppResourceIds.id.widget2_image, bitmap);
        views.setContentDescription(AppResourceIds.id.widget2_image, text);
        views.setOnClickPendingIntent(AppResourceIds.id.widget2_image, onTap);
        return views;
    }

    static int pendingFlags() {
        // FLAG_UPDATE_CURRENT keeps a matching PendingIntent and replaces its extras.
        // FLAG_IMMUTABLE exists only from API 23, so older versions get 0; newer Android versions
        // require an explicit mutability flag.
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    private static PendingIntent openApp(Context context) {
        Intent intent = new Intent(context, StarterActivity.class);
        // NEW_TASK is needed because the start does not come from an activity; CLEAR_TOP removes
        // activities above an existing StarterActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every glass widget uses request code 0, so all of them share one PendingIntent; that
        // works because the intent carries no extras.
        return PendingIntent.getActivity(context, 0, intent, pendingFlags());
    }
}
