/*
 * Translates a theme style id, or a stored theme name, into the resources and colours that go with
 * it. Most lookups are chains of equality checks over the same twelve NoActionBar styles. Each
 * lookup has its own fallback for ids or names outside its set: a grey gradient, colour strings
 * from resources, the purple settings style, the red style, or a default given by the caller. The
 * class keeps no state beyond its eagerly created shared instance.
 */
package com.talmelio.calendarcommonhelper;

import android.content.Context;
import android.graphics.Color;

import com.talmelio.calendarcommonhelper.AppResources.ColorIds;
import com.talmelio.calendarcommonhelper.AppResources.StringIds;
import com.talmelio.calendarcommonhelper.AppResources.StyleIds;

public class ThemeColors {
    private static ThemeColors instance = new ThemeColors();

    private ThemeColors() {
        super();
    }

    /**
     * Returns the instance built at class load, so it is never null.
     */
    public static ThemeColors getInstance() {
        return instance;
    }

    /**
     * Returns a colour resource id, not a colour value; ids outside the twelve listed styles get
     * the grey gradient, the same as the Grey theme.
     */
    public int getGradientRes(int theme) {
        int grad;
        if (theme == StyleIds.AppTheme_NoActionBar_Blue) {
            grad = ColorIds.home_grad_blue;
        } else if (theme == StyleIds.AppTheme_NoActionBar_BlueGrey) {
            grad = ColorIds.home_grad_bluegrey;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Purple) {
            grad = ColorIds.home_grad_purple;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Indigo) {
            grad = ColorIds.home_grad_indigo;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Green) {
            grad = ColorIds.home_grad_green;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Orange) {
            grad = ColorIds.home_grad_orange;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Red) {
            grad = ColorIds.home_grad_red;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Brown) {
            grad = ColorIds.home_grad_brown;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Teal) {
            grad = ColorIds.home_grad_teal;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Grey) {
            grad = ColorIds.home_grad_grey;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Cyan) {
            grad = ColorIds.home_grad_cyan;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Pink) {
            grad = ColorIds.home_grad_pink;
        } else {
            grad = ColorIds.home_grad_grey;
        }
        return grad;
    }

    /**
     * Picks a hex string and parses it once at the end; unknown theme ids take the
     * defaultPrimaryDark string resource, which must be in a form Color.parseColor accepts, or
     * parseColor throws IllegalArgumentException.
     */
    public int getDarkColor(Context context, int theme) {
        String color;
        if (theme == StyleIds.AppTheme_NoActionBar_Blue) {
            color = "#0D47A1";
        } else if (theme == StyleIds.AppTheme_NoActionBar_BlueGrey) {
            color = "#37474f";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Purple) {
            color = "#7b1fa2";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Indigo) {
            color = "#01579B";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Green) {
            color = "#1b5e20";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Orange) {
            color = "#e65100";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Red) {
            color = "#b71c1c";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Brown) {
            color = "#4e342e";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Teal) {
            color = "#00695c";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Grey) {
            color = "#616161";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Cyan) {
            color = "#006064";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Pink) {
            color = "#880e4f";
        } else {
            color = context.getString(StringIds.defaultPrimaryDark);
        }
        // Six-digit "#RRGGBB" strings parse as fully opaque colours.
        return Color.parseColor(color);
    }

    /**
     * Recognizes only four themes, matched ignoring case, so "apptheme_noactionbar_green" gives
     * the Green style; every other name, null included, gives Red.
     */
    public int getThemeIdIgnoreCase(String theme) {
        if ("AppTheme_NoActionBar_Red".equalsIgnoreCase(theme))
            return StyleIds.AppTheme_NoActionBar_Red;
        if ("AppTheme_NoActionBar_Purple".equalsIgnoreCase(theme))
            return StyleIds.AppTheme_NoActionBar_Purple;
        if ("AppTheme_NoActionBar_Green".equalsIgnoreCase(theme))
            return StyleIds.AppTheme_NoActionBar_Green;
        if ("AppTheme_NoActionBar_Indigo".equalsIgnoreCase(theme))
            return StyleIds.AppTheme_NoActionBar_Indigo;
        return StyleIds.AppTheme_NoActionBar_Red;
    }

    /**
     * Matches case-sensitively against the underscore names that putResourceName stores; a null or
     * unlisted name returns def, because equals on a literal is false for null.
     */
    public int getThemeIdByName(String theme, int def) {
        if ("AppTheme_NoActionBar_Blue".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Blue;
        if ("AppTheme_NoActionBar_BlueGrey".equals(theme))
            return StyleIds.AppTheme_NoActionBar_BlueGrey;
        if ("AppTheme_NoActionBar_Purple".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Purple;
        if ("AppTheme_NoActionBar_Indigo".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Indigo;
        if ("AppTheme_NoActionBar_Green".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Green;
        if ("AppTheme_NoActionBar_Orange".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Orange;
        if ("AppTheme_NoActionBar_Red".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Red;
        if ("AppTheme_NoActionBar_Brown".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Brown;
        if ("AppTheme_NoActionBar_Teal".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Teal;
        if ("AppTheme_NoActionBar_Grey".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Grey;
        if ("AppTheme_NoActionBar_Cyan".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Cyan;
        if ("AppTheme_NoActionBar_Pink".equals(theme))
            return StyleIds.AppTheme_NoActionBar_Pink;
        return def;
    }

    /**
     * Covers the same twelve themes as getDarkColor and gives their primary colour; unknown ids
     * use the defaultPrimary string resource, which is parsed the same way.
     */
    public int getPrimaryColor(Context context, int theme) {
        String color;
        if (theme == StyleIds.AppTheme_NoActionBar_Blue) {
            color = "#1976D2";
        } else if (theme == StyleIds.AppTheme_NoActionBar_BlueGrey) {
            color = "#607d8b";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Purple) {
            color = "#9c27b0";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Indigo) {
            color = "#0288D1";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Green) {
            color = "#388e3c";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Orange) {
            color = "#ef6c00";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Red) {
            color = "#e53935";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Brown) {
            color = "#795548";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Teal) {
            color = "#009688";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Grey) {
            color = "#757575";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Cyan) {
            color = "#0097a7";
        } else if (theme == StyleIds.AppTheme_NoActionBar_Pink) {
            color = "#d81b60";
        } else {
            color = context.getString(StringIds.defaultPrimary);
        }
        return Color.parseColor(color);
    }

    /**
     * Pairs each app style with the Settings style of the same colour suffix; context is not read,
     * and unknown ids get Settings_Purple.
     */
    public int getSettingsThemeId(Context context, int theme) {
        int settingsTheme;
        if (theme == StyleIds.AppTheme_NoActionBar_Blue) {
            settingsTheme = StyleIds.Settings_Blue;
        } else if (theme == StyleIds.AppTheme_NoActionBar_BlueGrey) {
            settingsTheme = StyleIds.Settings_BlueGrey;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Purple) {
            settingsTheme = StyleIds.Settings_Purple;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Indigo) {
            settingsTheme = StyleIds.Settings_Indigo;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Green) {
            settingsTheme = StyleIds.Settings_Green;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Orange) {
            settingsTheme = StyleIds.Settings_Orange;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Red) {
            settingsTheme = StyleIds.Settings_Red;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Brown) {
            settingsTheme = StyleIds.Settings_Brown;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Teal) {
            settingsTheme = StyleIds.Settings_Teal;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Grey) {
            settingsTheme = StyleIds.Settings_Grey;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Cyan) {
            settingsTheme = StyleIds.Settings_Cyan;
        } else if (theme == StyleIds.AppTheme_NoActionBar_Pink) {
            settingsTheme = StyleIds.Settings_Pink;
        } else {
            settingsTheme = StyleIds.Settings_Purple;
        }
        return settingsTheme;
    }
}
