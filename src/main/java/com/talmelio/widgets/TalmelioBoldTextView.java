/*
 * Text view that sets FontManager's bold typeface (the platform bold face when the app font is
 * DEVICE) right after each superclass constructor, so any typeface attributes that super read from
 * XML are replaced.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TalmelioBoldTextView extends AppCompatTextView {

    public TalmelioBoldTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public TalmelioBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TalmelioBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface boldFont = FontManager.getInstance().getBoldTypeface(context);
        this.setTypeface(boldFont);
    }
}
