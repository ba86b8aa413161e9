/*
 * Checks SettingsActivity through its PreferenceFragment: which keys it shows, where each change
 * is stored, how Back and Up restart, and what the calendar draws after a restart. Rows are
 * clicked by adapter position found with rowKeys, and list choices go through choose. The calendar
 * is reached the way the app does it, through restartFrom (settings, then StarterActivity, then
 * CalendarActivity). dayNumbers then draws it into DrawnText, a canvas that records text with its
 * paint. The texts, colours and allTexts helpers read that record back.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelio.basecal.R;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.widgets.FontManager;
import com.talmelio.widgets.TalmelioListPreference;
import com.talmelio.widgets.TalmelioPreferenceCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();

    /**
     * Idling first lets the fragment transaction commit, so the fragment is attached under
     * android.R.id.content before the lookup.
     */
    private static PreferenceFragment fragment(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Walks depth first and descends into groups without listing them, so categories add only
     * their leaf keys, in screen order.
     */
    private static void keys(PreferenceGroup group, List<String> out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) keys((PreferenceGroup) p, out);
            else out.add(p.getKey());
        }
    }

    /**
     * Builds a new activity on every call, so preference changes made between calls change what is
     * listed.
     */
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
        // These keys must match exactly and in order for a non-premium user.
        List<String> general = keysOf(R.string.key_pref_panjika, R.string.key_pref_panjika_warn, R.string.pref_key_font,
                R.string.pref_text_size_key, R.string.pref_text_color_key, R.string.pref_sec_for_sat,
                R.string.key_showing_hijri, R.string.pref_noti_sound_key, R.string.pref_noti_tithi_key);
        assertEquals(general, shownKeys());
        // With "DnRqkxLK" at 6, the screen keeps every general key and also adds key_skip_home.
        prefs.putIntPref(ctx, "DnRqkxLK", 6);
        List<String> premium = shownKeys();
        assertTrue(premium.containsAll(general));
        assertTrue(premium.contains(ctx.getString(R.string.key_skip_home)));
    }

    @Test
    public void backAndUpRestartThroughStarter() {
        SettingsActivity back = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Back must finish, start StarterActivity and set both task flags. The mask lets other
        // flags be present too.
        assertEquals(ctx.getString(R.string.title_activity_settings), back.getSupportActionBar().getTitle().toString());
        back.onBackPressed();
        Intent next = shadowOf(back).getNextStartedActivity();
        assertTrue(back.isFinishing());
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, next.getFlags() & clearTask);

        SettingsActivity up = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The Up path clicks android.R.id.home and must end the same way as Back.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(StarterActivity.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachChangeIsStoredWhereTheAppReadsIt() {
        // "DnRqkxLK" at 6 makes the key_skip_home row exist, so it can be clicked below.
        prefs.putIntPref(ctx, "DnRqkxLK", 6);
        prefs.setPanjikaKey(ctx, "1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        List<String> rows = rowKeys(list);
        for (int id : new int[]{R.string.key_pref_panjika_warn, R.string.pref_sec_for_sat, R.string.key_showing_hijri,
                R.string.pref_noti_sound_key, R.string.pref_noti_tithi_key, R.string.key_skip_home}) {
            shadowOf(list).performItemClick(rows.indexOf(ctx.getString(id)));
        }
        // The asserts below tie item positions to stored values: panjika item 0 reads back as
        // label "ss", size item 2 as index 0, and colour item 1 turns the blue theme off.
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

    @Test
    public void aReusedFontRowShowsItsOwnFontAndSelection() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        shadowOf(list).performItemClick(rowKeys(list).indexOf(ctx.getString(R.string.pref_key_font)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.font_items);
        // the chosen first row's view, scrolled away and reused for the third
        View row = fonts.getAdapter().getView(2, fonts.getAdapter().getView(0, null, fonts), fonts);
        TextView sample = (TextView) row.findViewById(R.id.sample_text);
        String font = ctx.getResources().getStringArray(R.array.font_path_items)[2];
        // The reused row must carry the typeface of font_path_items[2], a sample of the ten
        // digits, and black text.
        assertSame(FontManager.getInstance().getTypeface(ctx, font), sample.getTypeface());
        assertEquals("0 1 2 3 4 5 6 7 8 9", sample.getText().toString());
        assertEquals(Color.BLACK, sample.getCurrentTextColor());
    }

    @Test
    public void aCategoryAndListMadeInCodeJoinTheScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The category and list preference are built in code and attached after the screen exists.
        // keys() must still reach "added" through the category.
        TalmelioPreferenceCategory category = new TalmelioPreferenceCategory(activity);
        fragment(activity).getPreferenceScreen().addPreference(category);
        TalmelioListPreference choice = new TalmelioListPreference(activity);
        choice.setKey("added");
        category.addPreference(choice);
        List<String> shown = new ArrayList<>();
        keys(fragment(activity).getPreferenceScreen(), shown);
        assertTrue(shown.contains("added"));
    }

    /** Records each text a view draws, with its paint's colour, size and face. */
    private static class DrawnText extends Canvas {
        /**
         * Each entry is {text, colour as Integer, size as Float, typeface}, and the helpers below
         * index into these positions.
         */
        final List<Object[]> texts = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(new Object[]{text, paint.getColor(), paint.getTextSize(), paint.getTypeface()});
        }
    }

    /** The day numbers of the month grid (the largest texts drawn), after a first draw lays out the pager. */
    private static List<Object[]> dayNumbers(CalendarActivity calendar, int page) {
        View window = calendar.getWindow().getDecorView();
        // A throwaway draw on an empty Canvas makes the pager lay out its pages before any page
        // change.
        window.draw(new Canvas());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A negative page keeps the page the calendar opened on.
        if (page >= 0) ((ViewPager) calendar.findViewById(R.id.calPager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawnText canvas = new DrawnText();
        window.draw(canvas);
        // Day numbers are picked as the entries whose size equals the largest one drawn. With
        // sizes 14, 14, 20 and 20, the two size-20 entries are kept.
        float largest = 0;
        for (Object[] t : canvas.texts) largest = Math.max(largest, (Float) t[2]);
        List<Object[]> out = new ArrayList<>();
        for (Object[] t : canvas.texts) if ((Float) t[2] == largest) out.add(t);
        // The full record is appended as a one-element wrapper at the end. texts and colours skip
        // it by length, and allTexts reads it.
        out.add(new Object[]{canvas.texts});
        return out;
    }

    /**
     * Kept from the last restartFrom call so tests can check whether the starter finished.
     */
    private StarterActivity starter;

    /**
     * Back on settings starts StarterActivity, and the starter starts the calendar. Each one is
     * built from the intent the one before it started.
     */
    private CalendarActivity restartFrom(SettingsActivity settings) {
        settings.onBackPressed();
        starter = Robolectric.buildActivity(StarterActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(CalendarActivity.class, shadowOf(starter).getNextStartedActivity()).setup().get();
    }

    @Test
    public void calendarShowsTheChosenFontSizeColourAndSaturdaysAfterTheRestart() {
        // Agreeing to the terms and setting a panjika first keeps the calendar from opening the
        // TermsActivity gate on start.
        prefs.setTermsAgreed(ctx, true);
        prefs.setPanjikaKey(ctx, "1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        List<Object[]> before = dayNumbers(restartFrom(settings), -1);

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) fragment(settings).getView().findViewById(android.R.id.list);
        List<String> rows = rowKeys(list);
        // Picks font 2, text size item 2 and colour item 1, and toggles pref_sec_for_sat, all
        // before a single restart.
        shadowOf(list).performItemClick(rows.indexOf(ctx.getString(R.string.pref_key_font)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.font_items);
        shadowOf(fonts).performItemClick(2);
        choose(list, rows.indexOf(ctx.getString(R.string.pref_text_size_key)), 2);
        choose(list, rows.indexOf(ctx.getString(R.string.pref_text_color_key)), 1);
        shadowOf(list).performItemClick(rows.indexOf(ctx.getString(R.string.pref_sec_for_sat)));
        List<Object[]> after = dayNumbers(restartFrom(settings), -1);

        String font = ctx.getResources().getStringArray(R.array.font_path_items)[2];
        Typeface face = FontManager.getInstance().getTypeface(ctx, font);
        // Over 20 day numbers must be drawn. Before the change all are in the ০–৯ range; after it,
        // all are ASCII digits.
        assertTrue(texts(before).size() > 20 && String.join("", texts(before)).matches("[০-৯]+"));
        assertTrue(texts(after).size() > 20 && String.join("", texts(after)).matches("[0-9]+"));
        // The first day number is compared: its typeface goes from the default one to the chosen
        // font, and its size grows.
        assertSame(FontManager.getInstance().getDefaultTypeface(ctx), before.get(0)[3]);
        assertSame(face, after.get(0)[3]);
        assertTrue((Float) after.get(0)[2] > (Float) before.get(0)[2]);
        // Each colour value must appear in exactly one of the two draws.
        assertTrue(colours(before).contains(0xff01579b) && !colours(before).contains(0xff424242));
        assertTrue(colours(after).contains(0xff424242) && !colours(after).contains(0xff01579b));
        String saturday = ctx.getString(R.string.sat_second), fourth = ctx.getString(R.string.sat_forth);
        // The sat_second or sat_forth label is drawn only once pref_sec_for_sat is on.
        assertFalse(allTexts(before).contains(saturday) || allTexts(before).contains(fourth));
        assertTrue(allTexts(after).contains(saturday) || allTexts(after).contains(fourth));
    }

    @Test
    public void calendarMonthFollowsThePanjikaChosenInSettings() {
        prefs.setTermsAgreed(ctx, true);
        prefs.setPanjikaKey(ctx, "1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Both runs jump to page 4, so the two draws compare the same pager position under each
        // panjika.
        List<String> drik = allTexts(dayNumbers(restartFrom(settings), 4));
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) fragment(settings).getView().findViewById(android.R.id.list);
        // Choosing item 0 switches the panjika, and the texts drawn on page 4 must then change.
        choose(list, rowKeys(list).indexOf(ctx.getString(R.string.key_pref_panjika)), 0);
        List<String> surya = allTexts(dayNumbers(restartFrom(settings), 4));
        assertFalse(drik.isEmpty());
        assertNotEquals(drik, surya);
    }

    @Test
    public void skipHomeMakesTheCalendarTheRootForPremium() {
        prefs.setTermsAgreed(ctx, true);
        prefs.setPanjikaKey(ctx, "1");
        // Premium without skip home: the starter stays under the calendar, the adViewBackAdv view
        // is gone and Up is shown.
        prefs.putIntPref(ctx, "DnRqkxLK", 6);
        CalendarActivity home = restartFrom(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        assertFalse(starter.isFinishing());
        assertEquals(View.GONE, home.findViewById(R.id.adViewBackAdv).getVisibility());
        assertTrue((home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) fragment(settings).getView().findViewById(android.R.id.list);
        // After key_skip_home is turned on, the starter finishes, leaving the calendar as root.
        // adViewBackAdv is then visible and Up is off.
        shadowOf(list).performItemClick(rowKeys(list).indexOf(ctx.getString(R.string.key_skip_home)));
        CalendarActivity root = restartFrom(settings);
        assertTrue(starter.isFinishing());
        assertEquals(View.VISIBLE, root.findViewById(R.id.adViewBackAdv).getVisibility());
        assertEquals(0, root.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Entries of length 1 are the dayNumbers wrapper and are skipped.
     */
    private static List<String> texts(List<Object[]> drawn) {
        List<String> out = new ArrayList<>();
        for (Object[] t : drawn) if (t.length > 1) out.add((String) t[0]);
        return out;
    }

    private static List<Integer> colours(List<Object[]> drawn) {
        List<Integer> out = new ArrayList<>();
        for (Object[] t : drawn) if (t.length > 1) out.add((Integer) t[1]);
        return out;
    }

    /**
     * Expects a list from dayNumbers, whose last entry wraps the full drawn record, and returns
     * every text in it.
     */
    @SuppressWarnings("unchecked")
    private static List<String> allTexts(List<Object[]> drawn) {
        return texts((List<Object[]>) drawn.get(drawn.size() - 1)[0]);
    }

    /**
     * Group rows get "" so list positions match adapter positions for performItemClick. indexOf
     * gives -1 for a key that is not shown.
     */
    private List<String> rowKeys(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof PreferenceGroup ? "" : ((Preference) item).getKey());
        }
        return rows;
    }

    /**
     * Opens the row's dialog, waits for it to show, and clicks the item at that position. The
     * final idle lets the stored value update before the test reads it.
     */
    private static void choose(ListView list, int row, int item) {
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast holds only for rows whose dialog is an android.app.AlertDialog.
        ShadowAlertDialog dialog = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        dialog.clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
