/*
 * Check box whose three constructors each finish by setting FontManager's default typeface. This
 * overrides whatever typeface the superclass took from XML attributes or the default style.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class TalmelioCheckBox extends AppCompatCheckBox {

    public TalmelioCheckBox(Context context) {
        super(context);
        applyFont(context);
    }

    public TalmelioCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TalmelioCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(context);
        this.setTypeface(defaultFont);
    }
}
