package com.talmelio.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TalmelioListPreference extends ListPreference {

    public TalmelioListPreference(Context context) {
        super(context);
        applyTitleFont();
    }

    public TalmelioListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTitleFont();
    }

    public TalmelioListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTitleFont();
    }

    public TalmelioListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTitleFont();
    }


    /**
     * Styles one title for both the settings row and the dialog header. A preference made in code
     * has no title yet, and a title set later is not styled here.
     */
    private void applyTitleFont() {
        if (getTitle() == null) return;
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(this.getContext());
        CharSequence title = FontManager.getInstance().createStyledTitle(getTitle().toString(), defaultFont);
        this.setDialogTitle(title);
        this.setTitle(title);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(this.getContext());
        FontManager.getInstance().applyFontToView(view, defaultFont);

        // Entries are rebuilt on every view creation. toString() drops earlier spans, so repeated
        // calls don't stack them. getEntries() must be non-null.
        final CharSequence[] entries = new CharSequence[this.getEntries().length];
        for(int i = 0; i< this.getEntries().length; ++i) {
            entries[i] = FontManager.getInstance().createStyledTitle(this.getEntries()[i].toString(), defaultFont);
        }
        this.setEntries(entries);
        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(this.getContext());
        final CharSequence title = this.getTitle();
        // Restyles the current title at dialog time, which also covers a title changed after
        // construction. Without a title the dialog has none.
        if (title != null) builder.setTitle(FontManager.getInstance().createStyledTitle(title.toString(), defaultFont));
    }
}
