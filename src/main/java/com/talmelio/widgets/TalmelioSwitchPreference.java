/*
 * Switch preference whose row view gets the app default typeface once, when onCreateView builds
 * it. The constructors add nothing, so a preference that is never given a row view is never
 * styled.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TalmelioSwitchPreference extends SwitchPreference {

    public TalmelioSwitchPreference(Context context) {
        super(context);
    }

    public TalmelioSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalmelioSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TalmelioSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(this.getContext());
        // Walks the row's view tree and sets the typeface on every TextView in it; the switch
        // widget is covered too, as a TextView subclass, when it sits in that tree.
        FontManager.getInstance().applyFontToView(view, defaultFont);
        return view;
    }
}
