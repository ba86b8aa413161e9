/*
 * Reads and writes app settings in the default SharedPreferences of whatever Context is passed in.
 * The helper keeps no state besides its lazily created shared instance. Keys come either from
 * string resources or straight from callers. Missing values fall back to resource defaults, fixed
 * literals, or the sentinel -404 for int and long reads. Every write goes through commit(), so it
 * completes before returning, and the put methods hand back its success flag; theme reads pass the
 * stored name to ThemeColors to get a style id.
 */
package com.talmelio.calendarcommonhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talmelio.calendarcommonhelper.AppResources.IntegerIds;
import com.talmelio.calendarcommonhelper.AppResources.StringIds;

public class PreferenceHelper {
    private static PreferenceHelper instance = null;

    private PreferenceHelper() {
        super();
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static PreferenceHelper getInstance() {
        if (instance == null) instance = new PreferenceHelper();
        return instance;
    }

    /**
     * Maps the stored panjika string to 1 or 0; a missing key reads as "-", and that or any other
     * value falls through to the default_panjika integer resource.
     */
    public int getPanjikaMode(Context context) {
        String prefVal = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(StringIds.key_pref_panjika), "-");
        if ("1".equals(prefVal)) {
            return 1;
        }
        if ("0".equals(prefVal)) {
            return 0;
        }
        return context.getResources().getInteger(AppResources.IntegerIds.default_panjika);
    }

    /**
     * Reads the theme name under a fixed key; a missing key yields the default_theme string, and a
     * name ThemeColors does not list yields defTheme.
     */
    public int getCurrentTheme(Context context, int defTheme) {
        return this.getThemeId(context, "com.talmelio.cal.theme.current.03", defTheme);
    }

    /**
     * A missing key comes back as an empty string.
     */
    public String getStringPref(Context context, String name) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(name, "");
    }

    public void setGridTextSize(Context context, float fontSize) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(context.getString(StringIds.pref_key_grid_text_size), fontSize);
        editor.commit();
    }

    public void setPanjikaWarn(Context context, boolean isChecked) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(StringIds.key_pref_panjika_warn), isChecked);
        editor.commit();
    }

    /**
     * Stores the entry name of resId with every dot turned into an underscore, so an entry name
     * such as "AppTheme.NoActionBar.Blue" is saved as "AppTheme_NoActionBar_Blue", the spelling
     * getThemeIdByName compares against.
     */
    public boolean putResourceName(Context context, String key, int resId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // replaceAll takes a regular expression, so the dot is escaped to match only literal dots.
        editor.putString(key, context.getResources().getResourceEntryName(resId).replaceAll("\\.", "_"));
        return editor.commit();
    }

    public boolean putLongPref(Context context, String prefName, long prefValue) {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putLong(prefName, prefValue);
        return editor.commit();
    }

    public boolean putStringPref(Context context, String prefName, String prefValue) {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putString(prefName, prefValue);
        return editor.commit();
    }

    public boolean putBooleanPref(Context context, String prefName, boolean prefValue) {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putBoolean(prefName, prefValue);
        return editor.commit();
    }

    /**
     * Resolution order: the stored name, else the default_theme string resource; ThemeColors then
     * maps the name and returns def for names it does not list.
     */
    public int getThemeId(Context context, String prefName, int def) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = preferences.getString(prefName, context.getString(StringIds.default_theme));
        return ThemeColors.getInstance().getThemeIdByName(theme, def);
    }

    public long getLongPref(Context context, String prefName) {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -404 is returned when the key is absent; a stored -404 reads the same way.
        return sPrefs.getLong(prefName, -404L);
    }

    /**
     * Only an absent key, read as "X", consults default_panjika; "1" gives the drik label, and any
     * other stored value, including "0", gives the surya label.
     */
    public String getPanjikaLabel(Context context) {
        String panjikaPref = PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(StringIds.key_pref_panjika), "X");
        if ("1".equals(panjikaPref)) {
            return context.getString(StringIds.panji_space_drik);
        } else if ("X".equals(panjikaPref)) {
            if (context.getResources().getInteger(IntegerIds.default_panjika)
                    == 1) {
                return context.getString(StringIds.panji_space_drik);
            } else {
                return context.getString(StringIds.panji_space_surya);
            }
        } else {
            return context.getString(StringIds.panji_space_surya);
        }
    }

    public void setTermsAgreed(Context context, boolean agreed) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(StringIds.key_terms_agree), agreed);
        editor.commit();
    }

    /**
     * prefKey is a string resource id whose text is the preference key; an absent key reads as
     * false.
     */
    public boolean isPrefEnabled(Context context, int prefKey) {
        return getBoolPref(context, context.getString(prefKey));
    }

    public int getIntPref(Context context, String key) {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as -404; getIntPrefOr lets the caller choose the fallback instead.
        return sPrefs.getInt(key, -404);
    }

    public void setFontSize(Context context, int fontSize) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getString(StringIds.pref_key_font), fontSize);
        editor.commit();
    }

    /**
     * Follows the same rules as getPanjikaLabel: "1" is true, an absent key is true only when
     * default_panjika is 1, and anything else is false.
     */
    public boolean isPanjikaEnabled(Context context) {
        String value = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(context.getString(StringIds.key_pref_panjika), "X");
        if ("1".equals(value)) {
            return true;
        } else if ("X".equals(value)) {
            return context.getResources().getInteger(AppResources.IntegerIds.default_panjika) == 1;
        }
        return false;
    }

    public boolean putIntPref(Context context, String key, int value) {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public int getIntPrefOr(Context context, String key, int def) {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sPrefs.getInt(key, def);
    }

    /**
     * An absent key defaults to "NO" and so reads as true here, while getPanjikaMode and
     * isPanjikaEnabled treat that same absent key as the resource default.
     */
    public boolean isPanjikaNo(Context context) {
        String value = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(context.getString(StringIds.key_pref_panjika),
                        "NO");
        return "NO".equalsIgnoreCase(value);
    }

    public boolean getBoolPref(Context context, String key) {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sPrefs.getBoolean(key, false);
    }

    /**
     * Writes the string that the panjika reads above compare against "1" and "0".
     */
    public void setPanjikaKey(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(StringIds.key_pref_panjika), key);
        editor.commit();
    }

    /**
     * Reads as true until setPanjikaWarn stores a value.
     */
    public boolean isPanjikaWarnOn(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(
                context.getString(StringIds.key_pref_panjika_warn), true);
    }

    public boolean isSkipHome(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(
                context.getString(StringIds.key_skip_home), false);
    }

    public boolean isNotiSoundOn(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(
                context.getString(StringIds.pref_noti_sound_key),
                true);
    }

    public boolean isTermsAgreed(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(
                context.getString(StringIds.key_terms_agree), false);
    }

    /**
     * Without a stored value, falls back to the default_base_font integer resource; setFontSize
     * writes the same key.
     */
    public int getFontSize(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getInt(context.getString(StringIds.pref_key_font),
                context.getResources().
                        getInteger(AppResources.IntegerIds.default_base_font));
    }

    public boolean isSecForSat(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(
                context.getString(StringIds.pref_sec_for_sat), false);
    }

    /**
     * Maps the stored label to an index in reverse size order: large is 0, medium 1 and small 2;
     * an absent key reads as medium, and an unknown label keeps the initial 1.
     */
    public int getTextSizeIndex(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String textSize = preferences
                .getString(context.getString(StringIds.pref_text_size_key),
                        context.getString(StringIds.text_medium));
        int textSizeIndex = 1;

        if (context.getString(StringIds.text_small).equals(
                textSize)) {
            textSizeIndex = 2;
        }
        if (context.getString(StringIds.text_medium).equals(
                textSize)) {
            textSizeIndex = 1;
        }
        if (context.getString(StringIds.text_large).equals(
                textSize)) {
            textSizeIndex = 0;
        }
        return textSizeIndex;
    }

    /**
     * An absent text colour key defaults to the blue label, so this returns true until another
     * label is stored.
     */
    public boolean isBlueTheme(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = preferences.getString(
                context.getString(StringIds.pref_text_color_key),
                context.getString(StringIds.text_blue));
        return context.getString(StringIds.text_blue).equals(
                theme);
    }

    /**
     * Returns opaque ARGB ints (alpha 0xFF) chosen only by isBlueTheme; no theme resources are
     * read.
     */
    public int getThemeBarColor(Context context) {
        if (isBlueTheme(context))
            return 0xFF01579B;
        else
            return 0xFF424242;
    }
}
