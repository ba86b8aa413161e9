/*
 * Text view given FontManager's default typeface after each superclass constructor. applyFont
 * ignores its argument and reads the view's own getContext(), which is the context used for the
 * font resource and asset lookups.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TalmelioCompatTextView extends AppCompatTextView {

    public TalmelioCompatTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public TalmelioCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TalmelioCompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(this.getContext());
        this.setTypeface(defaultFont);
    }
}
