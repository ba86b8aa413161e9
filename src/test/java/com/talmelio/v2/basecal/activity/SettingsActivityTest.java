package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.ListView;

import com.talmelio.basecal.R;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();

    private static PreferenceFragment fragment(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void keys(PreferenceGroup group, List<String> out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) keys((PreferenceGroup) p, out);
            else out.add(p.getKey());
        }
    }

    private List<String> shownKeys() {
        List<String> out = new ArrayList<>();
        keys(fragment(Robolectric.buildActivity(SettingsActivity.class).setup().get()).getPreferenceScreen(), out);
        return out;
    }

    private List<String> keysOf(int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(ctx.getString(id));
        return out;
    }

    @Test
    public void listsTheSettingsTheAppReadsAndSkipHomeOnlyForPremium() {
        List<String> general = keysOf(R.string.key_pref_panjika, R.string.key_pref_panjika_warn, R.string.pref_key_font,
                R.string.pref_text_size_key, R.string.pref_text_color_key, R.string.pref_sec_for_sat,
                R.string.key_showing_hijri, R.string.pref_noti_sound_key, R.string.pref_noti_tithi_key);
        assertEquals(general, shownKeys());
        prefs.putIntPref(ctx, "DnRqkxLK", 6);
        List<String> premium = shownKeys();
        assertTrue(premium.containsAll(general));
        assertTrue(premium.contains(ctx.getString(R.string.key_skip_home)));
    }

    @Test
    public void backAndUpRestartThroughStarter() {
        SettingsActivity back = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(ctx.getString(R.string.title_activity_settings), back.getSupportActionBar().getTitle().toString());
        back.onBackPressed();
        Intent next = shadowOf(back).getNextStartedActivity();
        assertTrue(back.isFinishing());
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        SettingsActivity up = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(StarterActivity.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachChangeIsStoredWhereTheAppReadsIt() {
        prefs.putIntPref(ctx, "DnRqkxLK", 6);
        prefs.setPanjikaKey(ctx, "1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof PreferenceGroup ? "" : ((Preference) item).getKey());
        }
        for (int id : new int[]{R.string.key_pref_panjika_warn, R.string.pref_sec_for_sat, R.string.key_showing_hijri,
                R.string.pref_noti_sound_key, R.string.pref_noti_tithi_key, R.string.key_skip_home}) {
            shadowOf(list).performItemClick(rows.indexOf(ctx.getString(id)));
        }
        choose(list, rows.indexOf(ctx.getString(R.string.key_pref_panjika)), 0);
        choose(list, rows.indexOf(ctx.getString(R.string.pref_text_size_key)), 2);
        choose(list, rows.indexOf(ctx.getString(R.string.pref_text_color_key)), 1);

        assertFalse(prefs.isPanjikaWarnOn(ctx));
        assertTrue(prefs.isSecForSat(ctx));
        assertTrue(prefs.getBoolPref(ctx, ctx.getString(R.string.key_showing_hijri)));
        assertFalse(prefs.isNotiSoundOn(ctx));
        assertTrue(prefs.isPrefEnabled(ctx, R.string.pref_noti_tithi_key));
        assertTrue(prefs.isSkipHome(ctx));
        assertEquals("ss", prefs.getPanjikaLabel(ctx));
        assertEquals(0, prefs.getTextSizeIndex(ctx));
        assertFalse(prefs.isBlueTheme(ctx));
    }

    private static void choose(ListView list, int row, int item) {
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog dialog = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        dialog.clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
