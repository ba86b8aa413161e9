/*
 * Renders one line of text into a tight ARGB bitmap: the measured text width by the font's
 * ascent-to-descent height, with the text starting at the left edge.
 */
package com.talmelio.v2.basecal.widget2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws one line of text into a bitmap just large enough to hold it, so a text can be shown in
 * the app font where only an image fits (custom notification views).
 */
public class TextBitmapRenderer {

    private static final TextBitmapRenderer instance = new TextBitmapRenderer();

    private TextBitmapRenderer() {
    }

    public static TextBitmapRenderer getInstance() {
        return instance;
    }

    /**
     * The text is drawn in white at textSize pixels; the caller owns the returned bitmap.
     */
    public Bitmap render(float textSize, String text, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setColor(Color.WHITE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Bitmap.createBitmap rejects zero sizes, so an empty text still gets a 1 x 1 bitmap.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The baseline sits at -ascent, so the tallest glyphs touch the top: with ascent -30.2 and
        // descent 7.9, the bitmap is 39 px high and the baseline is at 30.2.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
