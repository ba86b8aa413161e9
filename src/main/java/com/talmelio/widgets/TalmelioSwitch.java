/*
 * Switch that sets FontManager's default typeface on itself right after each superclass
 * constructor, so a typeface that super read from XML attributes is replaced.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class TalmelioSwitch extends SwitchCompat {

    public TalmelioSwitch(Context context) {
        super(context);
        this.setTypeface(FontManager.getInstance().getDefaultTypeface(this.getContext()));
    }

    public TalmelioSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(FontManager.getInstance().getDefaultTypeface(this.getContext()));
    }

    public TalmelioSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTypeface(FontManager.getInstance().getDefaultTypeface(this.getContext()));
    }
}
