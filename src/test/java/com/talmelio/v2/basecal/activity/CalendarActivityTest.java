/*
 * Robolectric tests of the main month calendar screen: opening on today's Bengali month, swiping,
 * grid and list modes, the go-to-month dialog, a month missing from the database, animated event
 * cells, icon serialization, the bottom menu sheet, themes and the update prompt. Each test
 * prepares preferences in settledUser, builds the screen with start, then reads the month title,
 * the pager page lined up with the scroll position, and the intents the screen starts. Popup lists
 * are reached through the window manager shadow and dialogs through ShadowDialog. Today's India
 * date is converted once with CalendarCalculator to give the expected titles and day numbers.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.calendar2.DateCodec;
import com.talmelio.v2.basecal.model.DateFields;
import com.talmelio.v2.basecal.model2.CalendarMonth;
import com.talmelio.v2.basecal.model2.SerializableBitmap;
import com.talmelio.v2.basecal.widget.CalendarPager;
import com.talmelio.v2.basecal.widget.DayCell;
import com.talmelio.v2.basecal.widget.SpecialEventCell;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.model.CellData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();
    /**
     * Taken in India time, so the expected date does not depend on the JVM's default zone.
     */
    private final Calendar today = CalendarUtils.getIndiaCalendar();
    private DateFields local;
    private CalendarActivity calendar;

    @Before
    public void settledUser() {
        prefs.setTermsAgreed(app, true);
        // Stores the second panjika value (index 1) and turns off its warning before any screen is
        // built.
        prefs.setPanjikaKey(app, app.getResources().getStringArray(AppResourceIds.array.pref_panjika_list_values)[1]);
        prefs.setPanjikaWarn(app, false);
        // Computed after the panjika preference is set, with the same context the screen will use.
        local = CalendarCalculator.getInstance().getCalendarDay(app, today);
    }

    private void start() {
        calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Frames.show(calendar);
    }

    private String title() {
        return ((TextView) calendar.findViewById(AppResourceIds.id.cal_title)).getText().toString();
    }

    /**
     * Month name from months_real at the Bengali month index, then the year written with
     * BengaliDigits. For example, 0 and 1433 give the first month's name followed by 1433 in local
     * digits.
     */
    private String titleOf(int month, int year) {
        return app.getResources().getStringArray(AppResourceIds.array.months_real)[month] + " " + BengaliDigits.formatInt(year, app);
    }

    /** The month page on screen. */
    private View page() {
        // A pager child is on screen when its left edge equals the pager's scroll offset; pages to
        // either side fail this test.
        CalendarPager pager = (CalendarPager) calendar.findViewById(AppResourceIds.id.calPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page on screen");
    }

    private Intent next() {
        return shadowOf(calendar).getNextStartedActivity();
    }

    /** Taps an item of the popup list on screen. */
    private void pick(int index) {
        // After a frame has been run, the popup's window is the last view the window manager
        // shadow holds, so its ListView is looked up there.
        Frames.idle(1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(calendar.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        Frames.show(calendar);
    }

    /**
     * Searches depth-first, parent before children, and returns the first match or null; only
     * ViewGroups are descended.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void opensOnTodaysMonthAndATappedDayOpensTheDayScreen() {
        start();
        assertEquals(titleOf(local.getAltMonthIndex(), local.getYearIndex()), title());
        // Only enabled cells are tapped, so a disabled cell with the same day number is passed
        // over.
        GridView grid = (GridView) page().findViewById(AppResourceIds.id.cal_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            DayCell cell = (DayCell) grid.getChildAt(i);
            if (cell.isEnabled() && cell.getDay() == local.getDayIndex()) {
                grid.performItemClick(cell, i, i);
            }
        }
        Frames.idle(1);
        Intent day = next();
        assertEquals(DailyActivity.class.getName(), day.getComponent().getClassName());
        // The day screen receives today's Gregorian date, month and year through its extras.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), day.getIntExtra("EXTRA_ENG_DATE", 0));
        assertEquals(today.get(Calendar.MONTH), day.getIntExtra("EXTRA_ENG_MONTH", -1));
        assertEquals(today.get(Calendar.YEAR), day.getIntExtra("EXTRA_ENG_YEAR", 0));
        assertEquals(666, day.getIntExtra("com.talmelio.basecal.v2.date.startmode", 0));
    }

    @Test
    public void swipingChangesTheMonthAndRefreshReturnsToToday() {
        start();
        String todays = title();
        CalendarPager pager = (CalendarPager) calendar.findViewById(AppResourceIds.id.calPager);
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A leftward drag: down at 90 % of the width, five moves 15 % apart every 10 ms (75, 60,
        // 45, 30, 15 %), and up at 15 %, enough to page forward.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0.9f * w, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, (0.9f - 0.15f * i) * w, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 0.15f * w, y, 0));
        Frames.show(calendar);
        // The next month wraps at the year end; for example, month 11 of 1432 is followed by month
        // 0 of 1433.
        assertEquals(titleOf((local.getAltMonthIndex() + 1) % 12, local.getYearIndex() + (local.getAltMonthIndex() == 11 ? 1 : 0)), title());

        assertTrue(shadowOf(calendar).clickMenuItem(AppResourceIds.id.action_refresh));
        Frames.show(calendar);
        assertEquals(todays, title());
    }

    @Test
    public void listAndGridToggleAndTheListFiltersDays() {
        start();
        String list = app.getString(AppResourceIds.string.pref_is_list);
        // The same button toggles between grid and list and stores the choice under pref_is_list.
        calendar.findViewById(AppResourceIds.id.action_spl_grid).performClick();
        Frames.show(calendar);
        assertTrue(prefs.getBoolPref(app, list));
        assertEquals(View.GONE, calendar.findViewById(AppResourceIds.id.weekRow).getVisibility());
        assertTrue(page().findViewById(AppResourceIds.id.cal_list).isShown());
        assertTrue(calendar.findViewById(AppResourceIds.id.filter_dropdown).isShown());
        TextView filter = (TextView) calendar.findViewById(AppResourceIds.id.list_filter_text);
        assertEquals(app.getString(AppResourceIds.string.all_days), filter.getText().toString());
        // Drawn text of the page with all days listed, kept to compare after filtering.
        String allDays = Frames.drawn(page());

        calendar.findViewById(AppResourceIds.id.list_filter).performClick();
        // Item 1 of the filter popup is the special-days filter.
        pick(1);
        assertEquals(app.getString(AppResourceIds.string.title_special_day), filter.getText().toString());
        // days without events drop to the plain layout
        assertNotEquals(allDays, Frames.drawn(page()));
        // a tapped row opens its day: the first row is the first day of the month
        ViewGroup rows = (ViewGroup) page().findViewById(AppResourceIds.id.cal_list);
        rows.getChildAt(0).performClick();
        Frames.idle(1);
        Calendar first = (Calendar) today.clone();
        // Moves back dayIndex − 1 days to the first day of the month; for example, Bengali day 10
        // moves back 9 days.
        first.add(Calendar.DAY_OF_MONTH, 1 - local.getDayIndex());
        Intent day = next();
        assertEquals(DailyActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(first.get(Calendar.DAY_OF_MONTH), day.getIntExtra("EXTRA_ENG_DATE", 0));
        assertEquals(first.get(Calendar.MONTH), day.getIntExtra("EXTRA_ENG_MONTH", -1));

        // Pressing the toggle again restores grid mode and clears the preference.
        calendar.findViewById(AppResourceIds.id.action_spl_grid).performClick();
        Frames.show(calendar);
        assertFalse(prefs.getBoolPref(app, list));
        assertTrue(calendar.findViewById(AppResourceIds.id.weekRow).isShown());
        assertTrue(page().findViewById(AppResourceIds.id.cal_grid).isShown());
    }

    @Test
    public void goToMonthShowsTheChosenLocalOrEnglishMonth() {
        start();
        // Month 0 of 1433, whose first day carries the new year event.
        Dialog dialog = goTo(0, 1433);
        NumberPicker months = (NumberPicker) dialog.findViewById(AppResourceIds.id.month_picker);
        NumberPicker years = (NumberPicker) dialog.findViewById(AppResourceIds.id.year_picker);
        assertEquals(titleOf(0, 1433), title());
        assertTrue(Frames.drawn(page()).contains("পয়লা বৈশাখ, বাংলা নববর্ষ"));

        // in English: January 2027 falls in Poush 1433
        assertTrue(shadowOf(calendar).clickMenuItem(AppResourceIds.id.action_navigate));
        // The menu item reopens the same dialog that goTo returned, since its pickers are used
        // again after this click. Item 1 of the language popup switches the month picker to
        // English names.
        dialog.findViewById(AppResourceIds.id.conv_lang_drop).performClick();
        pick(1);
        assertEquals(app.getResources().getStringArray(AppResourceIds.array.months_eng_assamese)[0], months.getDisplayedValues()[0]);
        months.setValue(0);
        // Years are found by their displayed label, which stays in local digits in English mode.
        // January 2027 then lands in month 8 of 1433.
        years.setValue(Arrays.asList(years.getDisplayedValues()).indexOf(BengaliDigits.formatInt(2027, app)));
        dialog.findViewById(AppResourceIds.id.btn_ok).performClick();
        Frames.show(calendar);
        assertEquals(titleOf(8, 1433), title());
    }

    @Test
    public void aMonthMissingFromTheDatabaseShowsNoDaysInGridOrList() {
        // One stored month row is removed to produce an empty month. Its id comes from
        // encodeCodeAlt for month 3 of 1434, and its data is copied first so the row can be put
        // back.
        SQLiteDatabase db = CalendarDatabase.getInstance(app).getReadableDatabase();
        String[] code = {DateCodec.getInstance().encodeCodeAlt(1434, 3)};
        Cursor row = db.rawQuery("SELECT data FROM obj_store_month_dk WHERE _id=?", code);
        // Fails early if the row is absent, since it could not be restored afterwards.
        assertTrue(row.moveToFirst());
        ContentValues stored = new ContentValues();
        stored.put("_id", code[0]);
        stored.put("data", row.getString(0));
        row.close();
        db.delete("obj_store_month_dk", "_id=?", code);
        // Grid and list must both come out with no children. The finally block reinserts the
        // copied row whether or not the checks pass.
        try {
            start();
            goTo(3, 1434);
            assertEquals(titleOf(3, 1434), title());
            assertEquals(0, ((ViewGroup) page().findViewById(AppResourceIds.id.cal_grid)).getChildCount());
            calendar.findViewById(AppResourceIds.id.action_spl_grid).performClick();
            Frames.show(calendar);
            assertEquals(titleOf(3, 1434), title());
            assertEquals(0, ((ViewGroup) page().findViewById(AppResourceIds.id.cal_list)).getChildCount());
        } finally {
            db.insert("obj_store_month_dk", null, stored);
        }
    }

    /**
     * getDeclaredField looks only at the object's own class, so the named field must be declared
     * there and not in a superclass.
     */
    private static Object field(Object of, String name) throws Exception {
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** A grid cell and a list row with two events each turn through them only while on screen. */
    @Test
    public void cellsTurnThroughTheirEventsOnlyWhileOnScreen() throws Exception {
        start();
        Gson gson = new Gson();
        // Two minimal events built from JSON with only the t field set.
        List<CellData> two = Arrays.asList(gson.fromJson("{'t':'ক'}", CellData.class), gson.fromJson("{'t':'খ'}", CellData.class));
        CalendarMonth month = new CalendarMonth();
        // Two empty week names are enough to build a DayCell.
        month.setWeekNames(new String[]{"", ""});
        // The cell and row are built outside any window, so they are attached only when added
        // below.
        DayCell day = new DayCell(calendar, month, 1, true, "");
        day.setSpecials(two);
        SpecialEventCell row = new SpecialEventCell(calendar, 100, 0, false);
        row.setDay(1);
        row.setSpecials(two);
        FrameLayout screen = new FrameLayout(calendar);
        ((ViewGroup) calendar.findViewById(android.R.id.content)).addView(screen);
        // The cell's pulse animator and the row's handler and cycle task are read by reflection to
        // see whether they are running.
        ValueAnimator pulse = (ValueAnimator) field(day, "pulseAnimator");
        Handler rowHandler = (Handler) field(row, "handler");
        Runnable rowCycle = (Runnable) field(row, "cycleTask");
        // frames come as the clock runs, so the pulse (repeated only once here) is seen running
        ShadowChoreographer.setPaused(true);
        try {
            // Two rounds check that cycling starts again after a detach, not only on the first
            // attach.
            for (int shown = 0; shown < 2; shown++) {
                screen.addView(day);
                screen.addView(row);
                Frames.idle(1);
                assertTrue(pulse.isStarted() && rowHandler.hasCallbacks(rowCycle));
                screen.removeAllViews();
                // Removing the views must stop the pulse and drop the pending cycle post.
                assertFalse(pulse.isStarted());
                assertFalse(rowHandler.hasCallbacks(rowCycle));
            }
        } finally {
            // Unpaused in finally so that later tests get normal frame timing.
            ShadowChoreographer.setPaused(false);
        }
    }

    /** An event icon serialized as the disk cache keeps it comes back whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconComesBackFromItsSerializedForm() throws Exception {
        // A 3×2 bitmap with one red pixel, so both the size and the pixel's position must survive
        // the round trip.
        Bitmap icon = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        icon.setPixel(1, 1, Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Written and read back in memory through the object streams, with no file involved.
        out.writeObject(new SerializableBitmap(icon));
        out.close();
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Bitmap back = ((SerializableBitmap) read).getBitmap();
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        assertEquals(Color.RED, back.getPixel(1, 1));
    }

    @Test
    public void listRowsNameEachEventWithoutRepeatingItsType() {
        // The list preference is stored before start, so the screen opens straight in list mode.
        prefs.putBooleanPref(app, app.getString(AppResourceIds.string.pref_is_list), true);
        start();
        goTo(6, 1433);
        String rows = Frames.drawn(page());
        // Each row joins the event name with its type once; the form that repeats the type after
        // the name must not appear.
        assertTrue(rows.contains("বিজয়া দশমী পূজা"));
        assertTrue(rows.contains("দুর্গাপূজা, মহাসপ্তমী"));
        assertFalse(rows.contains("মহাসপ্তমী পূজা"));
    }

    /** Goes to a Bengali month and year through the menu's month picker; returns its dialog. */
    private Dialog goTo(int month, int year) {
        // clickMenuItem returns false when no such menu item exists, which fails here.
        assertTrue(shadowOf(calendar).clickMenuItem(AppResourceIds.id.action_navigate));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(AppResourceIds.id.month_picker)).setValue(month);
        NumberPicker years = (NumberPicker) dialog.findViewById(AppResourceIds.id.year_picker);
        // The year picker shows formatted labels, so the index is looked up by BengaliDigits text.
        years.setValue(Arrays.asList(years.getDisplayedValues()).indexOf(BengaliDigits.formatInt(year, app)));
        dialog.findViewById(AppResourceIds.id.btn_ok).performClick();
        Frames.show(calendar);
        return dialog;
    }

    /** Opens the bottom "more" sheet and taps one of its items. */
    private void more(int item) {
        // A frame is run after each tap so the sheet appears and its dismissal is seen; the sheet
        // must close after any item.
        calendar.findViewById(AppResourceIds.id.btn_menu_more).performClick();
        Frames.idle(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(item).performClick();
        Frames.idle(1);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void moreSheetSharesContactsRatesAndOpensSettings() {
        start();
        more(AppResourceIds.id.nav_share_b);
        Intent share = next();
        // Sharing goes through a chooser whose wrapped intent carries text with the store link for
        // this package.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("দেখুন: https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        more(AppResourceIds.id.nav_contact_b);
        // Contact also goes through a chooser, wrapping a mailto intent.
        assertEquals("mailto:support@example.com", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        more(AppResourceIds.id.nav_rating_b);
        // Rating opens the market URI for this package directly, without a chooser.
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        more(AppResourceIds.id.nav_setting_b);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aChosenThemeRestartsTheAppInIt() {
        start();
        more(AppResourceIds.id.nav_theme_b);
        // Picking th_blue restarts the app at StarterActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // finishes the calendar.
        ShadowDialog.getLatestDialog().findViewById(AppResourceIds.id.th_blue).performClick();
        Frames.idle(2);
        Intent restart = next();
        assertEquals(StarterActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(calendar.isFinishing());
        // the screens that keep the base reading of the theme get it too
        UtilityActivity utility = Robolectric.buildActivity(UtilityActivity.class).setup().get();
        // A newly built UtilityActivity reports the blue theme style.
        assertEquals(AppResourceIds.style.AppTheme_NoActionBar_Blue, utility.getCurrentThemeId());
    }

    @Test
    public void aNewerStoredVersionPromptsForTheUpdate() throws Exception {
        // The stored latest version is one above the installed versionCode, so the screen sees a
        // pending update.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        String force = app.getString(AppResourceIds.string.KEY_LATEST_APP_VERSION_FORCE_UPD);
        prefs.putIntPref(app, app.getString(AppResourceIds.string.KEY_LATEST_APP_VERSION), installed + 1);
        prefs.putBooleanPref(app, force, true);
        prefs.putStringPref(app, app.getString(AppResourceIds.string.KEY_LATEST_APP_VERSION_UPD_MSG), "নতুন সংস্করণ");
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        calendar = controller.get();
        Frames.idle(3);
        // Three frames after setup the latest dialog is the prompt with the stored message and,
        // since the update is forced, no visible negative button.
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("নতুন সংস্করণ", ((TextView) forced.findViewById(android.R.id.message)).getText().toString());
        assertFalse(forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Frames.idle(1);
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        // a forced update asks again on every return; an optional one has a cancel and asks once
        controller.pause().resume();
        Frames.idle(3);
        // A forced prompt is built again on every resume, so the latest dialog is a new one.
        assertNotSame(forced, ShadowDialog.getLatestDialog());
        prefs.putBooleanPref(app, force, false);
        try {
            controller.pause().resume();
            Frames.idle(3);
            AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
            optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            controller.pause().resume();
            Frames.idle(3);
            // After an optional prompt is cancelled, a resume shows none, so the latest dialog is
            // still the cancelled one.
            assertSame(optional, ShadowDialog.getLatestDialog());
        } finally {
            // updatePromptShown is static and outlives this activity, so it is reset to keep later
            // tests from starting with the prompt already marked as shown.
            BaseCalendarActivity.updatePromptShown = false;
        }
    }
}
