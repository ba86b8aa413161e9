/*
 * Robolectric tests drive DailyActivity, the screen for one day, through real lifecycles and check
 * what it shows. Each test builds the activity from an intent carrying year, zero-based month and
 * day, then pumps the main looper with until() until the background loads have filled the tithi
 * card, the event cards or the weather cards. Helpers read the results: text views, the event
 * items inside daily_items, weather cards, and text that custom views draw, captured through a
 * shadow canvas. The default zone is Asia/Kolkata for every test and is restored afterwards. Tests
 * that need a service start a local HTTP stub on a fixed port and stop it in a finally block.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.talmelio.basecal.WeatherDetailActivity;
import com.talmelio.basecal.ui.calendar.ForecastAdapter;
import com.talmelio.basecal.ui.calendar.custom.DailyWeatherView;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.model.ForecastWrapper;
import com.talmelio.calendarcommonhelper.model.WeatherData;
import com.talmelio.v2.basecal.widget.SunriseSunsetView;
import org.robolectric.shadows.ShadowToast;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

import com.sun.net.httpserver.HttpServer;
import com.talmelio.basecal.R;
import com.talmelio.v2.basecal.widget.DailySingleEvent;
import com.talmelio.v2.help.database.CalendarDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DailyActivityTest {

    /**
     * The application context behind every intent, preference, string and resource lookup below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is built, which is before setZone runs, so it holds the zone that was
     * in force before the test and resetZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** A device in India: its clock in the country's standard time. */
    @Before
    public void setZone() {
        // Sunrise times, the drawn clock text and the meaning of "today" in startToday all follow
        // this zone, so each expected time below is in India's standard time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void resetZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The month is zero-based, as in Calendar: dayIntent(2027, 0, 26) is 26 January 2027, which
     * the eng_date assertion below confirms. The extra keys have to match the ones the activity
     * reads.
     */
    Intent dayIntent(int year, int month, int day) {
        return new Intent(app, DailyActivity.class).putExtra("EXTRA_ENG_DATE", day)
                .putExtra("EXTRA_ENG_MONTH", month).putExtra("EXTRA_ENG_YEAR", year);
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks and Volley work on threads. */
    static void until(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 20 ms each, so about ten seconds, before giving up. The condition is
        // checked before each round, so a condition that already holds costs no idle and no sleep.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            // Idling runs the tasks that worker threads have posted back to the main looper. The
            // sleep gives those threads time to finish their part before the next round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails the test here instead of letting it
        // go on with a half-loaded screen.
        assertTrue(condition.call());
    }

    static DailyActivity start(Intent intent) throws Exception {
        // setup() runs create, start, postCreate, resume and visible in one go. Waiting for
        // card_tithi_data means every caller gets an activity whose day data has already loaded.
        final DailyActivity activity = Robolectric.buildActivity(DailyActivity.class, intent).setup().get();
        until(() -> shown(activity, R.id.card_tithi_data));
        return activity;
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Null when the id is not in the current layout. isShown also needs every ancestor to be
        // visible, so a view inside a hidden card counts as not shown.
        return view != null && view.isShown();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<DailySingleEvent> events(Activity activity) {
        List<DailySingleEvent> events = new ArrayList<>();
        // Each child of daily_items is one card. Only children that contain an evt view are
        // counted, so weather cards and the other items are skipped.
        ViewGroup items = activity.findViewById(R.id.daily_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View event = items.getChildAt(i).findViewById(R.id.evt);
            if (event != null) events.add((DailySingleEvent) event);
        }
        return events;
    }

    /** What a drawn view (SunriseSunsetView) shows: its text as drawn on a canvas. */
    static List<String> drawnText(View view) {
        // The bitmap size does not matter: the shadow canvas records the text draw calls rather
        // than pixels. The list keeps the order of drawing, which is why the tests below read the
        // times at index 0 and the city at index 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    void setPanjika(String value) {
        // commit() writes synchronously, so the value is stored before the activity is started and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_pref_panjika), value).commit();
    }

    String[] array(int id) {
        return app.getResources().getStringArray(id);
    }

    /** 26 Jan 2027, Drik panjika (the default) in the local flavour: tithi times from the database. */
    @Test
    public void dayShowsLocalDatePanjikaAndEvents() throws Exception {
        // The day 26 January 2027 with no panjika stored, so the default choice is exercised.
        final DailyActivity activity = start(dayIntent(2027, 0, 26));
        until(() -> events(activity).size() == 1);
        assertEquals("১২ মাঘ ১৪৩৩", text(activity, R.id.day_title));
        assertEquals("২৬ জানুয়ারি ২০২৭", text(activity, R.id.eng_date));
        assertEquals("কৃষ্ণ পঞ্চমী", text(activity, R.id.tithi_name_text));
        // Only the ending is checked: the times end with the Drik label in parentheses, which
        // shows which panjika produced them.
        assertTrue(text(activity, R.id.tithi_time_text).endsWith("(" + app.getString(R.string.panji_drik) + ")"));
        assertEquals("উত্তরফাল্গুনী", text(activity, R.id.naksh_name_text));
        assertEquals("সিংহ", text(activity, R.id.rashi_name_text));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.rashi_moon)).getDrawable());
        DailySingleEvent event = events(activity).get(0);
        assertEquals("প্রজাতন্ত্র দিবস", ((TextView) event.findViewById(R.id.evt_detail_text)).getText().toString());
        assertNotNull(((android.widget.ImageView) event.findViewById(R.id.evt_image)).getDrawable());
    }

    /** Surya panjika: the tithi and its end come from the database's obj_tx rows. */
    @Test
    public void suryaPanjikaTakesTithiTimesFromDatabase() throws Exception {
        // Per the test's description, "0" selects the Surya panjika. The Surya label checked at
        // the end confirms that this path was taken.
        setPanjika("0");
        DailyActivity activity = start(dayIntent(2027, 0, 26));
        // The expected name is looked up from the first database row's index in tithi_name, so the
        // test follows whatever the database holds rather than a fixed string.
        int index = CalendarDatabase.getInstance(app).getEventTimes(2027, 26).get(0).getIndex();
        assertEquals(array(R.array.tithi_name)[index], text(activity, R.id.tithi_name_text));
        String times = text(activity, R.id.tithi_time_text);
        // The text itself is passed as the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(times, times.startsWith(array(R.array.tithi_name)[index] + " "));
        assertTrue(times.endsWith("(" + app.getString(R.string.panji_surya) + ")"));
    }

    /** A day without database times: the local flavour shows no tithi times, the computed Drik path does. */
    @Test
    public void computedDrikPanjikaNeedsNoDatabaseTimes() throws Exception {
        // 15 June 2024 (month 5). Per the comment above, this day has no stored tithi times.
        DailyActivity local = start(dayIntent(2024, 5, 15));
        assertTrue(!shown(local, R.id.tithi_time_text));

        // the other flavour's database keeps its day events in an unsuffixed table
        CalendarDatabase.getInstance(app).getReadableDatabase()
                .execSQL("CREATE TABLE IF NOT EXISTS obj_store_day(_id TEXT PRIMARY KEY, data TEXT)");
        // Only create() runs here. localFlavor is set before start, so it is in effect for start,
        // postCreate, resume and visible. setup() would have run every step at once and left no
        // gap to set it.
        ActivityController<DailyActivity> controller = Robolectric.buildActivity(DailyActivity.class, dayIntent(2024, 5, 15)).create();
        final DailyActivity computed = controller.get();
        computed.localFlavor = false;
        controller.start().postCreate(null).resume().visible();
        until(() -> shown(computed, R.id.tithi_time_text));
        // For the same day, both paths must name the same tithi; only the way the times are
        // produced differs.
        assertEquals(text(local, R.id.tithi_name_text), text(computed, R.id.tithi_name_text));
        // The computed text carries porjonto_no_brace and no Drik label, which tells it apart from
        // the local flavour's output.
        assertTrue(text(computed, R.id.tithi_time_text).contains(app.getString(R.string.porjonto_no_brace)));
        assertTrue(!text(computed, R.id.tithi_time_text).contains(app.getString(R.string.panji_drik)));
    }

    @Test
    public void wikiPanelShowsExtractAndItsLinkOpensInCustomTab() throws Exception {
        final DailyActivity activity = start(dayIntent(2027, 0, 26));
        until(() -> events(activity).size() == 1);
        final View event = events(activity).get(0);
        // Expanding the event card starts the lookup for its article.
        event.findViewById(R.id.expand_collapse_button).performClick();
        // no service yet: the no-connection message, then a retry that reaches it
        until(() -> event.findViewById(R.id.error_window).isShown());
        assertEquals(app.getString(R.string.msg_no_internet_2),
                ((TextView) event.findViewById(R.id.err_details)).getText().toString());
        // The stub on port 8932 starts only after the first failure, so the no-connection state
        // has been seen before the retry.
        HttpServer server = com.talmelio.stubs.WikiServer.start(8932);
        try {
            event.findViewById(R.id.retry_button).performClick();
            // idleFor moves the looper clock forward 300 ms, so any delayed posts in the retry
            // path run before the wait below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            until(() -> event.findViewById(R.id.text_details).isShown());
            assertTrue(((TextView) event.findViewById(R.id.text_details)).getText().toString()
                    .startsWith("প্রজাতন্ত্র দিবস ভারতের একটি জাতীয় ছুটির দিন।"));

            event.findViewById(R.id.go_wiki).performClick();
            // The intent started by the go_wiki click is the view intent checked below.
            Intent tab = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertTrue(tab.getDataString().startsWith(app.getString(R.string.wiki_base)));
            // The custom-tabs session extra separates a custom-tab launch from a plain browser
            // view intent.
            assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        } finally {
            // Stopped in finally so a failed assertion does not leave port 8932 bound for later
            // tests.
            server.stop(0);
        }
    }

    @Test
    public void citySunrisePagerHasAPagePerCityAndKeepsTheChosenOneOnReturn() throws Exception {
        ActivityController<DailyActivity> controller = Robolectric.buildActivity(DailyActivity.class, dayIntent(2027, 0, 26)).setup();
        DailyActivity activity = controller.get();
        until(() -> shown(activity, R.id.card_tithi_data));
        ViewPager pager = activity.findViewById(R.id.sunrise_city_pager);
        // One page per entry of default_cities, and the first entry is shown first.
        assertEquals(array(R.array.default_cities).length, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Kolkata on 26 January: sunrise 06:17, sunset 17:20
        List<String> shown = drawnText(pager.getChildAt(0));
        // Kolkata's sunset at 17:20 is drawn as 05:20: a 12-hour clock with no marker, in Bengali
        // digits.
        assertEquals("০৬:১৭/০৫:২০", shown.get(0));
        assertEquals("কলকাতা", shown.get(1));

        // another city chosen, then back from another screen: its page is shown again
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Pause, stop, restart, start and resume stand for going to another screen and coming back
        // without a rebuild, so the same pager object must still show page 2.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(array(R.array.default_cities).length, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        String city = null;
        // ViewPager keeps neighbouring pages as children in no fixed order. The page whose left
        // edge equals the pager's scrollX is the one on screen, and its drawn city name is at
        // index 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) city = drawnText(pager.getChildAt(i)).get(1);
        }
        assertEquals("মুম্বাই", city);
    }

    /** Rotation: the fragment manager brings the city pages back, and the page shown draws its day. */
    @Test
    public void cityPageShownAgainAfterRecreation() throws Exception {
        ActivityController<DailyActivity> controller = Robolectric.buildActivity(DailyActivity.class, dayIntent(2027, 0, 26)).setup();
        until(() -> shown(controller.get(), R.id.card_tithi_data));
        // recreate() replaces the activity instance, so controller.get() is read again afterwards
        // and the old reference is not used.
        controller.recreate();
        final DailyActivity activity = controller.get();
        until(() -> shown(activity, R.id.card_tithi_data));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewPager pager = activity.findViewById(R.id.sunrise_city_pager);
        assertEquals(0, pager.getCurrentItem());
        List<String> shown = null;
        // As in the test above, the visible page is found by its left edge. Both of its drawn
        // texts must match exactly, so a page that drew nothing after the rebuild fails here.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = drawnText(pager.getChildAt(i));
        }
        assertEquals(Arrays.asList("০৬:১৭/০৫:২০", "কলকাতা"), shown);
    }

    /** An event card whose details come after the screen went (a rotation while the cards load) is dropped. */
    @Test
    public void eventCardArrivingAfterDestroyIsDropped() throws Exception {
        ActivityController<DailyActivity> controller = Robolectric.buildActivity(DailyActivity.class, dayIntent(2027, 0, 26)).setup();
        final DailyActivity activity = controller.get();
        until(() -> events(activity).size() == 1);
        // The activity is fully destroyed before the call below.
        controller.pause().stop().destroy();
        // A click that arrives after destroy. The test has no assertion: it passes as long as this
        // call returns without throwing.
        activity.onItemClick(new View(app), "D");
    }

    @Test
    public void locationSunriseAfterPermissionAndRetry() throws Exception {
        final DailyActivity activity = start(dayIntent(2027, 0, 26));
        // With no location permission, the permission prompt is shown.
        until(() -> shown(activity, R.id.location_perm_btn_p));
        activity.findViewById(R.id.btn_location_perm).performClick();
        // The button must request fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // granted, but no location known yet: the retry button
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Called directly with empty arrays, so only the request code and the permission granted
        // on the shadow above carry the outcome. With no known location, the retry button is
        // expected.
        activity.onRequestPermissionsResult(3663, new String[0], new int[0]);
        until(() -> shown(activity, R.id.location_btn_p));

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Delhi's coordinates on the GPS provider, with the time set to now.
        Location delhi = new Location(LocationManager.GPS_PROVIDER);
        delhi.setLatitude(28.6139);
        delhi.setLongitude(77.2090);
        delhi.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, delhi);
        activity.findViewById(R.id.btn_location_get).performClick();
        // 1.6 seconds of looper time lets the location retry finish and the flipper fill before
        // the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ViewGroup flipper = activity.findViewById(R.id.local_sunrise_flipper);
        // The flipper holds exactly one view after the retry; its drawn text follows.
        assertEquals(1, flipper.getChildCount());
        // Delhi on 26 January: 07:12 and 17:55 in the device's zone, the country's standard time
        assertEquals(Arrays.asList("০৭:১২/০৫:৫৫", app.getString(R.string.according_to_standard_time)),
                drawnText(flipper.getChildAt(0)));

        // the provider switched off: Reload offers the retry button again
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        until(() -> shown(activity, R.id.location_btn_p));
    }

    @Test
    public void menuRefreshesAndPickedDateRestartsTheScreen() throws Exception {
        final DailyActivity activity = start(dayIntent(2027, 0, 26));
        until(() -> events(activity).size() == 1);
        final DailySingleEvent before = events(activity).get(0);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The check is by identity: after the refresh there is again one event card, and it is a
        // new instance, which shows the cards were rebuilt rather than kept.
        until(() -> events(activity).size() == 1 && events(activity).get(0) != before);

        shadowOf(activity).clickMenuItem(R.id.action_pick);
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by its fragment tag "datePicker"; the idle above lets the fragment
        // transaction run first.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Month 1 is February, so the date picked is 21 February 2027.
        dialog.updateDate(2027, 1, 21);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Other intents may already be queued from earlier steps. They are skipped until the one
        // aimed at DailyActivity comes up.
        while (restart.getComponent() == null || !restart.getComponent().getClassName().equals(DailyActivity.class.getName())) {
            restart = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(DailyActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP, so the new screen replaces this one instead of stacking on it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The restart intent is started like any day intent, and its date shows up in eng_date.
        final DailyActivity picked = start(restart);
        until(() -> events(picked).size() == 1);
        assertEquals("২১ ফেব্রুয়ারি ২০২৭", text(picked, R.id.eng_date));
        assertTrue(((TextView) events(picked).get(0).findViewById(R.id.evt_detail_text)).getText().toString()
                .startsWith("আন্তর্জাতিক মাতৃভাষা দিবস"));
    }

    @Test
    public void backShowsReadyInterstitialThenFinishes() throws Exception {
        DailyActivity activity = start(dayIntent(2027, 0, 26));
        activity.onBackPressed();
        // A worked timeline: at 200 ms the ad mask is up and the activity is not finishing; by 600
        // ms the last ad load time is stored in preferences; by 900 ms the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shown(activity, R.id.ad_mask));
        assertTrue(!activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .contains(app.getString(R.string.pref_key_last_today_ad_load_time)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upLeavesAtOnceForPremiumUser() throws Exception {
        // The int preference DnRqkxLK set to 6, the same setting startToday uses for a premium
        // user.
        PreferenceHelper.getInstance().putIntPref(app, "DnRqkxLK", 6);
        DailyActivity activity = start(dayIntent(2027, 0, 26));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Within 200 ms the activity must finish, with no ad mask shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        assertTrue(!shown(activity, R.id.ad_mask));
    }

    // Weather (CALIND, premium only, today): the local weather service answers on port 8931.

    List<DailyWeatherView> weatherCards(Activity activity) {
        // Weather cards are direct DailyWeatherView children of daily_items, unlike event cards,
        // which are found by an inner view.
        List<DailyWeatherView> cards = new ArrayList<>();
        ViewGroup items = activity.findViewById(R.id.daily_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof DailyWeatherView) cards.add((DailyWeatherView) items.getChildAt(i));
        }
        return cards;
    }

    /** Today's screen in India's zone, the device at Lucknow. */
    DailyActivity startToday(boolean premium, boolean located) throws Exception {
        if (premium) {
            // The same premium setting as in upLeavesAtOnceForPremiumUser.
            PreferenceHelper.getInstance().putIntPref(app, "DnRqkxLK", 6);
        }
        if (located) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // Lucknow is reported by the network provider, which is enabled so it can be read.
            Location lucknow = new Location(LocationManager.NETWORK_PROVIDER);
            lucknow.setLatitude(26.8467);
            lucknow.setLongitude(80.9462);
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lucknow);
        }
        // Because setZone ran first, today's date is taken in India's zone. The zero-based
        // Calendar month fits dayIntent directly.
        Calendar today = Calendar.getInstance();
        return start(dayIntent(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
    }

    static WeatherData served(String query) throws Exception {
        // The expected values are fetched from the same stub with the same query form, so the
        // assertions compare against whatever it serves rather than against fixed numbers.
        InputStream in = new URL("http://localhost:8931/weather?" + query + "&id=basecal&lang=bn").openStream();
        try {
            // The body is read as UTF-8, so the Bengali descriptions survive the comparison.
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), WeatherData.class);
        } finally {
            in.close();
        }
    }

    @Test
    public void premiumTodayShowsLocationAndCityWeatherAndOpensForecast() throws Exception {
        HttpServer server = com.talmelio.stubs.WeatherServer.start(8931);
        try {
            final DailyActivity activity = startToday(true, true);
            // Two cards: one for the device's location and one for a chosen city. Their order is
            // not fixed, so the location card is picked by its visible location_label.
            until(() -> weatherCards(activity).size() == 2);
            DailyWeatherView location = weatherCards(activity).get(0).findViewById(R.id.location_label).isShown()
                    ? weatherCards(activity).get(0) : weatherCards(activity).get(1);
            DailyWeatherView city = location == weatherCards(activity).get(0) ? weatherCards(activity).get(1) : weatherCards(activity).get(0);
            // Lucknow's coordinates are shown to two decimals: 26.8467 becomes 26.85 and 80.9462
            // becomes 80.95, the same values the request below uses.
            assertEquals("26.85, 80.95", ((TextView) location.findViewById(R.id.city_name)).getText().toString());
            assertEquals(served("lat=26.85&lon=80.95").getDescriptionLocal(),
                    ((TextView) location.findViewById(R.id.w_desc)).getText().toString());
            // The city card starts on Kolkata, queried at 22.57, 88.36.
            assertEquals("কলকাতা", ((AdapterView<?>) city.findViewById(R.id.city_options)).getSelectedItem());
            WeatherData kolkata = served("lat=22.57&lon=88.36");
            assertEquals(kolkata.getDescriptionLocal(), ((TextView) city.findViewById(R.id.w_desc)).getText().toString());
            // Humidity is cut to an int, written in Bengali digits and followed by the unit
            // string.
            assertEquals(BengaliDigits.formatInt((int) kolkata.getHumidity(), app) + " " + app.getString(R.string.humid_val),
                    ((TextView) city.findViewById(R.id.w_humidity)).getText().toString());

            // another city chosen in the card's spinner
            ((AdapterView<?>) city.findViewById(R.id.city_options)).setSelection(1);
            // Index 1 is Delhi, queried at 28.61, 77.21. The wait below needs both the loader gone
            // and the new description shown, so the old Kolkata text cannot pass it.
            final String delhi = served("lat=28.61&lon=77.21").getDescriptionLocal();
            until(() -> city.findViewById(R.id.loader_mask).getVisibility() == View.GONE
                    && delhi.equals(((TextView) city.findViewById(R.id.w_desc)).getText().toString()));

            city.findViewById(R.id.forecast).performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            // Earlier started intents are skipped until the forecast screen's intent comes up.
            while (!detail.getComponent().getClassName().equals(WeatherDetailActivity.class.getName())) {
                detail = shadowOf(activity).getNextStartedActivity();
            }
            // The city-based flag and the name of the city now selected in the spinner.
            assertEquals("দিল্লি", detail.getStringExtra("com.talmelio.basecal.WEATER_CITY"));
            assertTrue(detail.getBooleanExtra("com.talmelio.basecal.WEATER_CITY_BASED", false));

            WeatherDetailActivity forecast = Robolectric.buildActivity(WeatherDetailActivity.class, detail).setup().get();
            final RecyclerView list = forecast.findViewById(R.id.forecast_recycler_view);
            until(() -> list.getAdapter() != null);
            RecyclerView.Adapter adapter = list.getAdapter();
            // the rows in time order: each day's name once, the days one after another
            List<String> days = new ArrayList<>();
            // The last position is left out. In the empty forecast tested below, that position is
            // the only row and it is the credit row.
            for (int i = 0; i < adapter.getItemCount() - 1; i++) {
                RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
                adapter.onBindViewHolder(row, i);
                TextView day = row.itemView.findViewById(R.id.day_name);
                // Only rows whose day name is visible are collected, so each day is listed once.
                if (day.getVisibility() == View.VISIBLE) days.add(day.getText().toString());
            }
            List<String> week = Arrays.asList(array(R.array.day_name_full));
            assertTrue(days.size() >= 5);
            for (int i = 1; i < days.size(); i++) {
                // Each day name is the weekday after the previous one, wrapping at seven: index 6
                // must be followed by index 0.
                assertEquals((week.indexOf(days.get(i - 1)) + 1) % 7, week.indexOf(days.get(i)));
            }

            // within ten minutes the weather comes from Volley's cache: no server needed
            server.stop(0);
            // The server is already stopped, so this refresh can only succeed from the cache.
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            until(() -> shown(activity, R.id.card_tithi_data) && city.findViewById(R.id.loader_mask).getVisibility() == View.GONE);
            // About 500 ms more of pumping gives any late failure time to raise a toast.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // No toast at all means no error was reported during the refresh.
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aForecastWithNoItemsShowsItsCreditRow() {
        // Gson reads this single-quoted JSON leniently; the list is empty.
        ForecastWrapper empty = new Gson().fromJson("{'data':{'cityName':'কলকাতা','list':[]},'conditions':[]}", ForecastWrapper.class);
        ForecastAdapter adapter = new ForecastAdapter(empty, false);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        RecyclerView.ViewHolder credit = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(credit, 0);
        // An empty list still gives one row, the credit row, which ends with the city name in
        // parentheses.
        assertEquals(1, adapter.getItemCount());
        assertTrue(((TextView) credit.itemView.findViewById(R.id.credit)).getText().toString().endsWith("(কলকাতা)"));
    }

    @Test
    public void weatherWithoutServerShowsNoConnection() throws Exception {
        // a city no other test asks for, so no answer is in Volley's cache
        PreferenceHelper.getInstance().putIntPref(app, "CURR_CITY_SUNRISE_INDEX", 4);
        startToday(true, false);
        until(() -> app.getString(R.string.msg_no_internet_2).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutPremiumNoWeatherShows() throws Exception {
        // The stub runs, so an empty result below comes from the missing premium setting rather
        // than a failed request.
        HttpServer server = com.talmelio.stubs.WeatherServer.start(8931);
        try {
            final DailyActivity activity = startToday(false, true);
            final ViewGroup flipper = activity.findViewById(R.id.local_sunrise_flipper);
            // The sunrise view in the flipper shows the location work has finished. The 25 rounds
            // after it give a weather request time to show up before checking that none did.
            until(() -> flipper.getChildAt(0) instanceof SunriseSunsetView);
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(weatherCards(activity).isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
