/*
 * Preference category header drawn in the app default typeface by two routes. At construction, an
 * existing title is wrapped in a TypefaceSpan, and on every bind the title TextView itself gets
 * setTypeface.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TalmelioPreferenceCategory extends PreferenceCategory {

    public TalmelioPreferenceCategory(Context context) {
        super(context);
        applyTitleFont();
    }

    public TalmelioPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTitleFont();
    }

    public TalmelioPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTitleFont();
    }

    public TalmelioPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTitleFont();
    }

    /**
     * Gives the title text a typeface span. A category made in code has no title yet, and a title
     * set later is not styled here.
     */
    private void applyTitleFont() {
        if (getTitle() == null) return;
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(this.getContext());
        this.setTitle(FontManager.getInstance().createStyledTitle(getTitle().toString(), defaultFont));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Each bind reapplies the typeface, which also covers a title set after construction. The
        // bound layout must contain a TextView with id android.R.id.title, because the result is
        // cast and used without a null check.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(this.getContext());
        titleView.setTypeface(defaultFont);
    }
}
