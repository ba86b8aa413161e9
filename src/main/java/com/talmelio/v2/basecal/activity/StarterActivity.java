/*
 * Entry screen that records the first launch, schedules background work and opens CalendarActivity
 * on every create. Whether it stays below the calendar depends on two preferences read after the
 * start call.
 */
package com.talmelio.v2.basecal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talmelio.basecal.R;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.v2.basecal.service.TalmelioJobService;
import com.talmelio.v2.help.jobs.JobScheduler;

/**
 * The launcher, and the screen every restart (theme, settings, purchase) and notification comes
 * back to. It stores the first start time once, schedules the repeating background job and opens
 * the month calendar. It stays below the calendar so a CLEAR_TOP restart replaces both, except
 * for premium users who skip home, for whom the calendar is the root.
 */
public class StarterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        int defaultThemeId = ThemeColors.getInstance().getThemeIdIgnoreCase(getString(R.string.default_theme));
        setTheme(prefs.getThemeId(this, "com.talmelio.cal.theme.current.03", defaultThemeId));
        String startedKey = getString(R.string.key_started_first);
        // Writes only when the stored value reads -404, so later launches keep the first time.
        if (prefs.getLongPref(this, startedKey) == -404) {
            prefs.putLongPref(this, startedKey, System.currentTimeMillis());
        }
        // Scheduled again on every create, with an empty extras Bundle.
        JobScheduler.getInstance().scheduleRepeating(this, TalmelioJobService.class, new Bundle());
        startActivity(new Intent(this, CalendarActivity.class));
        // Finishes only when the int preference "DnRqkxLK" is 6 and skip home is set. Otherwise
        // this screen stays below the calendar.
        if (prefs.getIntPref(this, "DnRqkxLK") == 6 && prefs.isSkipHome(this)) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        // Back from the calendar leaves the app rather than showing this empty screen.
        super.onRestart();
        finish();
    }
}
