/*
 * Shows the preference screen, using the stored theme and an XML set chosen by a stored integer.
 * Back and Up both go through returnToStarter, which finishes this screen and starts
 * StarterActivity in a fresh task instead of returning to the previous activity.
 */
package com.talmelio.v2.basecal.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.talmelio.basecal.R;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.widgets.FontManager;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Resolves the default theme name to an id and uses it as the fallback for the stored theme,
     * then maps that theme to its settings variant. It runs before any content is attached.
     */
    private void applyThemeFromPrefs() {
        String defTheme = getString(R.string.default_theme);
        int defThemeId = ThemeColors.getInstance().getThemeIdIgnoreCase(defTheme);
        int current = PreferenceHelper.getInstance().getThemeId(this, "com.talmelio.cal.theme.current.03", defThemeId);
        int themeId = ThemeColors.getInstance().getSettingsThemeId(this, current);
        setTheme(themeId);
    }

    @Override
    public void onBackPressed() {
        returnToStarter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyThemeFromPrefs();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // No layout is set; the fragment replaces the activity's root content view.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
        Typeface typeface = FontManager.getInstance().getDefaultTypeface(this);
        // Gives the title the default typeface from FontManager.
        CharSequence title = FontManager.getInstance().createStyledTitle(getString(R.string.title_activity_settings), typeface);
        actionBar.setTitle(title);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnToStarter() {
        finish();
        Intent intent = new Intent(SettingsActivity.this, StarterActivity.class);
        // These flags clear the whole task, so StarterActivity becomes its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * The user counts as premium only when the stored integer equals 6.
         */
        public boolean isPremiumUser() {
            int value = PreferenceHelper.getInstance().getIntPref(getActivity(), "DnRqkxLK");
            return (value == 6);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Premium users get pref_general_premium; everyone else gets pref_general.
            if (isPremiumUser())
                addPreferencesFromResource(R.xml.pref_general_premium);
            else
                addPreferencesFromResource(R.xml.pref_general);
        }
    }
}
