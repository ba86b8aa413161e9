/*
 * Loads typefaces from the app's assets and keeps them in one map keyed by asset path, held by a
 * single instance created at class load, so each font file is normally read once per process. The
 * default and bold lookups first read the app_font_default string resource and return the platform
 * typefaces when it says DEVICE. The apply methods then push a chosen typeface onto text, either
 * through a whole-string span on menu and item titles or through setTypeface on each TextView
 * found while walking a view tree.
 */
package com.talmelio.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmelio.common.R;

import java.util.HashMap;
import java.util.Map;

public class FontManager {
    private static FontManager instance = new FontManager();
    /**
     * Entries are only ever added, never removed; if an asset load throws, it does so before put,
     * so nothing is cached for that path.
     */
    private Map<String, Typeface> typefaceCache = new HashMap<>();

    private FontManager() {}

    public static FontManager getInstance() {
        return instance;
    }

    private String getDefaultFontName(final Context context) {
        return context.getString(R.string.app_font_default);
    }

    public Typeface getDefaultTypeface(final Context context) {
        final String defaultFontName = getDefaultFontName(context);
        // The match ignores case, so "device" or "Device" also selects Typeface.DEFAULT without
        // touching assets or the cache.
        if("DEVICE".equalsIgnoreCase(defaultFontName)) {
            return Typeface.DEFAULT;
        }
        final String uniFontName = "fonts/unidefault.ttf";
        if(!typefaceCache.containsKey(uniFontName)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), uniFontName);
            typefaceCache.put(uniFontName, typeface);
        }
        return typefaceCache.get(uniFontName);
    }

    public Typeface getTypeface(Context context, String path) {
        // The cache is checked first, and the "DEFAULT" key itself is never stored, because that
        // branch returns the typeface cached under fonts/unidefault.ttf; unlike DEVICE, this match
        // is case-sensitive.
        if(typefaceCache.containsKey(path)) {
            return typefaceCache.get(path);
        }
        if("DEFAULT".equals(path)) {
            return getDefaultTypeface(context);
        }
        AssetManager assets = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets, path);
        typefaceCache.put(path, typeface);
        return typeface;
    }

    public CharSequence createStyledTitle(final String fontTitle, final Typeface typeface) {
        SpannableString str = new SpannableString(fontTitle);
        // The span covers index 0 to length, and INCLUSIVE_INCLUSIVE lets text inserted later at
        // either end take the same typeface.
        str.setSpan(new TypefaceSpan(typeface),
                0, str.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return str;
    }

    public void applyFontToMenu(Menu menu, final Typeface typeface) {
        if(menu == null) {
            return;
        }
        for(int i=0;i<menu.size();++i) {
            MenuItem item = menu.getItem(i);
            SpannableString str = new SpannableString(item.getTitle());
            str.setSpan(new TypefaceSpan(typeface), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(str);
        }
    }

    public void applyFontToView(View view, Typeface font) {
        // Only view groups are walked, so a single TextView passed in directly is left unchanged.
        if(view == null || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup) view;
        if(vg instanceof NavigationView) {
            NavigationView nv = (NavigationView) vg;
            Menu menu = nv.getMenu();
            for(int i=0;i<menu.size();++i) {
                MenuItem item = menu.getItem(i);
                SpannableString str = new SpannableString(item.getTitle());
                str.setSpan(new TypefaceSpan(font), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                item.setTitle(str);
            }
        }
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            // The walk is depth-first: nested groups recurse, text views (buttons and check boxes
            // included, as TextView subclasses) get the typeface, and other leaf views are
            // skipped.
            if (v instanceof ViewGroup) {
                applyFontToView(v, font);
            } else if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTypeface(font);
            }
        }
    }

    /**
     * This mirrors getDefaultTypeface, with DEFAULT_BOLD and a separate bold asset under its own
     * cache key.
     */
    public Typeface getBoldTypeface(Context context) {
        final String defaultFontName = getDefaultFontName(context);
        if("DEVICE".equalsIgnoreCase(defaultFontName)) {
            return Typeface.DEFAULT_BOLD;
        }
        final String uniFontName = "fonts/unidefault-bold.ttf";
        if(!typefaceCache.containsKey(uniFontName)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), uniFontName);
            typefaceCache.put(uniFontName, typeface);
        }
        return typefaceCache.get(uniFontName);
    }
}
