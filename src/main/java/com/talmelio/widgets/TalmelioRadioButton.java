/*
 * Radio button that, in each constructor, replaces whatever typeface super set from XML attributes
 * with FontManager's default typeface, using the view's own context. A later setTypeface call
 * still overrides it.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class TalmelioRadioButton extends AppCompatRadioButton {

    public TalmelioRadioButton(Context context) {
        super(context);
        this.setTypeface(FontManager.getInstance().getDefaultTypeface(this.getContext()));
    }

    public TalmelioRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(FontManager.getInstance().getDefaultTypeface(this.getContext()));
    }

    public TalmelioRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(FontManager.getInstance().getDefaultTypeface(this.getContext()));
    }

}
