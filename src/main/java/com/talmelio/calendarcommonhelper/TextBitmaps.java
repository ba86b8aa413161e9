/*
 * Draws a string into a new ARGB_4444 bitmap, in one of two ways. renderText takes a size from the
 * caller and scales the font to fit that size. renderTextWithPadding sizes the bitmap from the
 * measured text plus density-scaled padding. Both static methods build their own Paint and Canvas
 * on each call.
 */
package com.talmelio.calendarcommonhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextBitmaps {
    private static TextBitmaps instance = new TextBitmaps();

    private TextBitmaps() {
        super();
    }

    /**
     * Sizes below 1 become 48 px. The text is measured at the Paint's starting size and the size
     * is then rescaled from that width; for example, height 100 gives 100 / 5 = 20 by integer
     * division, and a measured width of 40 px gives 20 * 48 / 40 = 24.
     */
    public static Bitmap renderText(String cellText, int width, int height, int textColor, boolean addShadow, Typeface typeface) {
        if (height <= 0) height = 48;
        if (width <= 0) width = 48;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);
        Paint textPaint = new Paint();
        Rect bounds = new Rect();
        canvas.getClipBounds(bounds);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Overwrites the clip bounds read above with the text's own bounds, which the size
        // calculation below uses.
        textPaint.getTextBounds(cellText, 0, cellText.length(), bounds);
        textPaint
                .setTextSize(height / 5 * 48.0F / bounds.width());
        int xPos = (canvas.getWidth() / 2);
        // With CENTER alignment, x is the horizontal middle; y is the baseline, so the glyphs sit
        // above the vertical middle.
        int yPos = (canvas.getHeight() / 2);
        textPaint.setFakeBoldText(true);
        if (addShadow) textPaint.setShadowLayer(10, 1, 1, 0x96212121);
        canvas.drawText(cellText, xPos, yPos, textPaint);
        return result;
    }

    /**
     * textSize is in pixels and is not scaled by density, while both paddings are dp values
     * multiplied by it; for example, density 2, text bounds of 40x20, hPadDp 8 and vPadDp 4 give a
     * 56x32 bitmap.
     */
    public static Bitmap renderTextWithPadding(String cellText, Context ctx, int textSize, float vPadDp, float hPadDp, int textColor) {
        if (textSize <= 0) textSize = 48;
        float densityScale = ctx.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        Rect bounds = new Rect();
        textPaint.getTextBounds(cellText, 0, cellText.length(), bounds);
        float textHeight = (bounds.height() + 2 * densityScale);
        float textWidth = (bounds.width() + hPadDp * densityScale);
        // The float sizes are truncated to whole pixels here.
        Bitmap bitmap = Bitmap.createBitmap((int) textWidth, (int) (textHeight + vPadDp * densityScale), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // ascent() is negative, so subtracting it lowers the baseline into the box, which holds
        // the vertical padding too, half above the text and half below.
        float yPos = (textHeight + vPadDp * densityScale - textPaint.ascent()) / 2 + 1;
        canvas.drawText(
                cellText, textWidth / 2, yPos, textPaint);
        return bitmap;
    }

}
