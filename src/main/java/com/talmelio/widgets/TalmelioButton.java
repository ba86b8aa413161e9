/*
 * Button that sets FontManager's default typeface right after each superclass constructor.
 * Typeface or font attributes that super applied from XML are replaced, while a later setTypeface
 * call still wins.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TalmelioButton extends AppCompatButton {


    public TalmelioButton(Context context) {
        super(context);
        applyFont(context);
    }

    public TalmelioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TalmelioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(context);
        this.setTypeface(defaultFont);
    }

}
