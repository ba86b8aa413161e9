package com.talmelio.widgets;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that sets one fixed typeface on the paint both when text is measured and when it is drawn,
 * so line layout matches the glyphs shown. FontManager wraps whole titles in it.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;
    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
    }
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
