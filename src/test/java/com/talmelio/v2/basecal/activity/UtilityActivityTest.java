/*
 * Exercises the utility hub and the tools it launches: the date converter wheels, the two-date and
 * from-today calculators, the world clock with its favourites and interstitial timing, and the
 * holiday list with its filter. Each test starts from open, which builds the hub, taps a grid cell
 * and builds whichever activity the hub's intent names, so the grid order decides what an index
 * means. Time on the main looper moves only through idle. Helpers such as drag and list pair those
 * idles with drawing or with real sleeps, because some work happens during draws or on background
 * threads.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talmelio.basecal.R;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.AppResources.StringIds;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.calendar.TextWheelAdapter;
import com.talmelio.v2.basecal.calendar2.DateDiff;
import com.talmelio.v2.basecal.service.RegionClock;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.model.CellData;
import com.talmelio.widgets.ext.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilityActivityTest {

    @Before
    public void agreeTerms() {
        // commit writes synchronously, so both flags are stored before any activity in the test
        // reads them.
        Context c = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putBoolean(c.getString(StringIds.key_terms_agree), true)
                .putString(c.getString(StringIds.key_pref_panjika), "ss").commit();
    }

    /** Taps the index-th tool in the hub's grid and starts the activity it asks for. */
    private static Activity open(int index) throws Exception {
        UtilityActivity hub = Robolectric.buildActivity(UtilityActivity.class).setup().get();
        // Runs whatever the hub posted during setup before its grid is tapped.
        idle(0);
        ((ViewGroup) hub.findViewById(R.id.container)).getChildAt(index).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // The class comes from the intent, so a test gets the activity the hub really chose.
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> tool = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(tool, intent).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        // The looper is paused, so posted work runs only here. An argument of 0 runs just the
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view also finds views outside the content layout, such as those
        // in the toolbar.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Drags a wheel by whole items (positive: on to later items), lets go and lets it settle. */
    private static void drag(Activity a, int wheelId, int items) {
        View wheel = a.findViewById(wheelId);
        // A one-item adapter is inflated only to measure one row's height, which sets the drag
        // distance.
        View item = new TextWheelAdapter(a, new String[]{"১"}, 0).getView(0, null, null);
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // dy is negative for positive items because the finger moves up to bring later items in.
        // For example, items 1 with a 40 px row gives a dy of -40.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, dy = -items * item.getMeasuredHeight();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves over one second spread the travel evenly. The lift comes 500 ms after the last
        // move, at the same point.
        for (int i = 1; i <= 10; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
        // the wheels run their scroll animations as the window draws
        View root = a.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the window has zero width or height, so the activity must
        // already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty rounds of 50 ms give 1.5 s of looper time, and each round ends with a draw so the
        // animation can step forward and settle.
        for (int i = 0; i < 30; i++) {
            idle(50);
            root.draw(canvas);
        }
    }

    @Test
    @Config(shadows = RegionClock.class, instrumentedPackages = "com.talmelio.calendar.CalendarUtils")
    public void converterCrossesTheBengaliYearAndMonthAndReturnsToToday() throws Exception {
        // RegionClock is installed as a shadow through the Config above, and the instrumented
        // package lets it reach CalendarUtils.
        RegionClock.set(2026, 4, 13, 23, 45); // the picked day keeps this late hour
        Activity a = open(0);
        // The expected text uses the same formatter and region calendar as the screen, so the
        // check does not depend on the run date.
        String today = DateDiff.getInstance().formatDate(a, CalendarUtils.getCalendarForRegion("IND"));
        assertEquals(today, text(a, R.id.dateresult));
        // Checked once at the start: sadDescView is shown and the adViewBack fallback is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sadDescView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.adViewBack).getVisibility());

        WheelView year = a.findViewById(R.id.eyear);
        // Adding the gap between 2026 and the current region year moves the wheel to 2026,
        // whatever year its first item holds.
        year.setCurrentItem(year.getCurrentItem() + 2026 - CalendarUtils.getCalendarForRegion("IND").get(Calendar.YEAR));
        ((WheelView) a.findViewById(R.id.emonth)).setCurrentItem(Calendar.APRIL);
        ((WheelView) a.findViewById(R.id.eday)).setCurrentItem(11);
        // One item on from the set day gives the last day of Chaitra 1432, and the next gives the
        // first day of Boishakh 1433, so the result crosses both a month and a year.
        drag(a, R.id.eday, 1);
        assertEquals("৩০ চৈত্র সোমবার ১৪৩২", text(a, R.id.dateresult));
        drag(a, R.id.eday, 1);
        assertEquals("১ বৈশাখ মঙ্গলবার ১৪৩৩", text(a, R.id.dateresult));
        // Moving the Bengali month wheel shows the result as a Gregorian date, the reverse of what
        // the day wheel does.
        drag(a, R.id.bnmonth, 1);
        assertEquals("১৫ মে শুক্রবার ২০২৬", text(a, R.id.dateresult));

        shadowOf(a).clickMenuItem(R.id.action_refresh);
        // Refresh gets a full second of looper time before the result is read.
        idle(1000);
        assertEquals(today, text(a, R.id.dateresult));
    }

    private static void pick(Activity a, int buttonId, Calendar date) {
        a.findViewById(buttonId).performClick();
        // Only the latest dialog is read, so the click must open a DatePickerDialog and nothing
        // after it.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, as in Calendar.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything posted by the dialog's callback run before the result is read.
        idle(0);
    }

    private static Calendar date(int year, int month, int day) {
        // set leaves the time-of-day fields at the current time.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return c;
    }

    @Test
    public void dateCalculatorsAnswerForPickedDates() throws Exception {
        // 29 February 2020 to 28 February 2021 spans 365 days. That is 52 weeks and 1 day, and 365
        // × 24 = 8760 hours, × 60 = 525600 minutes and × 60 = 31536000 seconds.
        String[] expected = {"১ বছর, ০ মাস, ০ দিন", "৩৬৫ দিন = ৫২ সপ্তাহ ১ দিন\n= ৮৭৬০ ঘণ্টা = ৫২৫৬০০ মিনিট = ৩১৫৩৬০০০ সেকেন্ড"};
        String[] titles = {"বছর-মাস-দিনের ব্যবধান", "দুই তারিখের মধ্যে দিন"};
        for (int i = 0; i < 2; i++) {
            // Tools 2 and 3 share the from, to and result ids, so one loop checks both against
            // their own title and answer.
            Activity a = open(2 + i);
            assertEquals(titles[i], ((Toolbar) a.findViewById(R.id.my_toolbar)).getTitle());
            pick(a, R.id.date_from, date(2020, Calendar.FEBRUARY, 29));
            pick(a, R.id.date_to, date(2021, Calendar.FEBRUARY, 28));
            assertEquals("শেষ: ২৮ ফেব্রুয়ারি রবিবার ২০২১", text(a, R.id.date_to));
            assertEquals(expected[i], text(a, R.id.date_result));
        }

        Activity fromToday = open(4);
        // The from-today tool hides its start button and measures from today.
        assertEquals(View.GONE, fromToday.findViewById(R.id.date_from).getVisibility());
        Calendar inAWeek = CalendarUtils.getCalendarForRegion("IND");
        // Seven days ahead gives 7 × 24 = 168 hours, 10080 minutes and 604800 seconds, as the
        // expected text below shows.
        inAWeek.add(Calendar.DAY_OF_MONTH, 7);
        pick(fromToday, R.id.date_to, inAWeek);
        assertEquals("০ বছর, ০ মাস, ৭ দিন\n৭ দিন = ১ সপ্তাহ ০ দিন\n= ১৬৮ ঘণ্টা = ১০০৮০ মিনিট = ৬০৪৮০০ সেকেন্ড",
                text(fromToday, R.id.date_result));
    }

    /** Waits for a list filled in the background, and for its rows' own background loads. */
    private static RecyclerView list(Activity a, int id) throws Exception {
        RecyclerView list = a.findViewById(id);
        // Polls for up to about 2 s. The sleep lets the background thread progress, and idle(0)
        // delivers what it posted to the main thread. If the adapter never arrives the list is
        // still returned, and the caller fails later.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        // Ten more rounds give each row's own loads time to finish.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle(20);
        }
        return list;
    }

    @Test
    public void worldClockRefreshesEachMinuteAndShowsTheInterstitialOnLeaving() throws Exception {
        Activity a = open(5);
        RecyclerView list = list(a, R.id.zone_list);
        assertEquals("Kolkata", text(list.getChildAt(0), R.id.zone_name));
        assertEquals("Dhaka", text(list.getChildAt(1), R.id.zone_name));
        String time = text(list.getChildAt(0), R.id.zone_time);
        // The two texts differ, which shows each row formats its own zone instead of one shared
        // time.
        assertNotEquals(time, text(list.getChildAt(1), R.id.zone_time));

        ((TextView) list.getChildAt(0).findViewById(R.id.zone_time)).setText("");
        // The first row's time was cleared just above, so the check below proves that this
        // minute-tick broadcast made the screen rewrite it.
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(100);
        assertTrue(text(list.getChildAt(0), R.id.zone_time).length() > 0);

        a.onBackPressed();
        idle(1000);
        assertTrue(a.isFinishing());
        // Leaving stores the interstitial time, so a positive value shows that it was recorded.
        assertTrue(PreferenceHelper.getInstance().getLongPref(a, a.getString(R.string.utility_interstitial_time)) > 0);
    }

    @Test
    public void favouriteZonesComeFirstAndTheInterstitialWaitsThreeMinutes() throws Exception {
        Activity a = open(5);
        RecyclerView list = list(a, R.id.zone_list);
        // Row 3 is starred before row 2. On reopening, the two starred zones lead the list ahead
        // of Kolkata, in the order asserted below.
        list.getChildAt(3).findViewById(R.id.zone_fav).performClick();
        list.getChildAt(2).findViewById(R.id.zone_fav).performClick();
        a.onBackPressed();
        idle(1000);
        // Read after the first leave, so it holds the time of that interstitial.
        long shown = PreferenceHelper.getInstance().getLongPref(a, a.getString(R.string.utility_interstitial_time));

        Activity again = open(5);
        list = list(again, R.id.zone_list);
        assertEquals("Kathmandu", text(list.getChildAt(0), R.id.zone_name));
        assertEquals("Dubai", text(list.getChildAt(1), R.id.zone_name));
        assertEquals("Kolkata", text(list.getChildAt(2), R.id.zone_name));
        // Only about a second of looper time has passed since the first leave, well inside three
        // minutes, so no interstitial may show.
        again.onBackPressed();
        idle(1000);
        assertTrue(again.isFinishing());
        assertEquals(View.GONE, again.findViewById(R.id.ad_mask).getVisibility());
        // The stored time is unchanged, which proves that no new interstitial was recorded.
        assertEquals(shown, PreferenceHelper.getInstance().getLongPref(a, a.getString(R.string.utility_interstitial_time)));
    }

    @Test
    public void holidayListOpensAtTheFirstUpcomingHolidayAndFiltersByType() throws Exception {
        HolidayActivity a = (HolidayActivity) open(1);
        RecyclerView list = list(a, R.id.holiday_cycle);
        CalendarDatabase db = CalendarDatabase.getInstance(a);
        // Dates are compared as yyyy-MM-dd strings, whose text order matches date order.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(CalendarUtils.getCalendarForRegion("IND").getTime());
        // The third column is 1 for holidays on or before today, so counting those rows gives the
        // index of the first upcoming holiday.
        Cursor rows = db.getReadableDatabase().rawQuery("SELECT hdate, data_id, hdate <= ? FROM holidays ORDER BY hdate", new String[]{today});
        int passed = 0, notGovernment = 0;
        String[] next = null;
        // Rows come sorted by date, so the first row that is not past is the next holiday. The
        // same pass also counts the holidays whose hc is above 1.
        while (rows.moveToNext()) {
            if (rows.getInt(2) == 1) passed++;
            else if (next == null) next = new String[]{rows.getString(0), rows.getString(1)};
            if (db.getCell(rows.getString(1)).getHc() > 1) notGovernment++;
        }
        // The adapter holds every holiday, past ones included.
        assertEquals(rows.getCount(), list.getAdapter().getItemCount());
        rows.close();

        // The list scrolls so that the first upcoming holiday is the top visible row.
        assertEquals(passed, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        View card = list.getChildAt(0);
        Calendar date = Calendar.getInstance();
        date.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(next[0]));
        assertEquals(a.format(date), text(card, R.id.date_info));
        CellData holiday = db.getCell(next[1]);
        assertTrue(text(card, R.id.evt_detail_text).startsWith(holiday.getT()));
        // The type label is read from the bd_holiday_type array, indexed by the cell's hc value.
        assertEquals(a.getResources().getStringArray(R.array.bd_holiday_type)[holiday.getHc()], text(card, R.id.evt_holiday_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sadDescView).getVisibility());

        shadowOf(a).clickMenuItem(R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CompoundButton) ((ViewGroup) filter.findViewById(R.id.switch_filters)).getChildAt(0)).setChecked(false);
        // With the first filter switch unchecked, only holidays whose hc is above 1 should remain,
        // as counted in the loop above.
        filter.findViewById(R.id.btn_ok).performClick();
        assertEquals(notGovernment, list.getAdapter().getItemCount());
        assertTrue(!filter.isShowing());
    }

    @Test
    public void holidayDateLabelJoinsTheBengaliDateWeekdayAndGregorianDate() throws Exception {
        // Built without setup, so no lifecycle callbacks have run before format is called.
        HolidayActivity a = Robolectric.buildActivity(HolidayActivity.class).get();
        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.APRIL, 14);
        // 14 April 2026 is 1 Boishakh 1433, which matches the converter test above.
        assertEquals("১ বৈশাখ ১৪৩৩ | মঙ্গলবার | ১৪ এপ্রিল ২০২৬", a.format(date));
    }
}
