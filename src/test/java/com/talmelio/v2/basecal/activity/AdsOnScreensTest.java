/*
 * Robolectric tests of where ads appear on the calendar, holiday, day and world-clock screens, and
 * of premium status removing them. Screens are built with Robolectric, loaded data is awaited
 * through StandIns.await, and idleFor moves the main looper's clock so delayed back-press handling
 * runs. Premium is switched on by storing an int preference before a screen starts. The
 * interstitial tests read a stored last-shown time to decide whether a second exit shows an ad
 * again.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelio.basecal.R;
import com.talmelio.basecal.StandIns;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdsOnScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Moves the paused main looper's clock forward by the given time and runs every post that
     * falls due; this is how the delays after a back press play out.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles first so that pending posts toggling the views have run. The banner counts as shown
     * only when sadDescView is visible and adViewBack is gone together, and as hidden when neither
     * holds.
     */
    private static void assertBanner(Activity screen, boolean shown) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, screen.findViewById(R.id.sadDescView).getVisibility() == View.VISIBLE);
        assertEquals(shown, screen.findViewById(R.id.adViewBack).getVisibility() == View.GONE);
    }

    /**
     * Returns only once the holiday list has an adapter.
     */
    private static HolidayActivity holidays() throws Exception {
        HolidayActivity screen = Robolectric.buildActivity(HolidayActivity.class).setup().get();
        StandIns.await(() -> ((RecyclerView) screen.findViewById(R.id.holiday_cycle)).getAdapter() != null);
        return screen;
    }

    /**
     * Opens the day screen for today's Gregorian date with the extras the calendar screen sends,
     * then waits until the title text is filled.
     */
    private DailyActivity day() throws Exception {
        Calendar today = Calendar.getInstance();
        Intent intent = new Intent(app, DailyActivity.class).putExtra("EXTRA_ENG_DATE", today.get(Calendar.DATE))
                .putExtra("EXTRA_ENG_MONTH", today.get(Calendar.MONTH)).putExtra("EXTRA_ENG_YEAR", today.get(Calendar.YEAR))
                .putExtra("com.talmelio.basecal.v2.date.startmode", 666);
        DailyActivity screen = Robolectric.buildActivity(DailyActivity.class, intent).setup().get();
        StandIns.await(() -> ((TextView) screen.findViewById(R.id.day_title)).length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void calendarAndHolidaysShowBannerExceptForPremium() throws Exception {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        View window = calendar.getWindow().getDecorView();
        // The calendar window is drawn once into an off-screen bitmap of its own size before the
        // banner is checked.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        assertBanner(calendar, true);
        assertBanner(holidays(), true);
        // Storing 6 under this key makes the next screen open as premium, and its banner is
        // hidden.
        PreferenceHelper.getInstance().putIntPref(app, "DnRqkxLK", 6);
        assertBanner(holidays(), false);
    }

    @Test
    public void dayScreenFillsTheNativeAdAndPromotesTheCrossword() throws Exception {
        DailyActivity screen = day();
        ViewGroup nativeAd = (ViewGroup) screen.findViewById(R.id.fl_adplaceholder);
        // The native ad is inflated into the placeholder as its only child; its price field is
        // INVISIBLE rather than GONE.
        assertEquals(1, nativeAd.getChildCount());
        assertTrue(((TextView) nativeAd.findViewById(R.id.ad_headline)).length() > 0);
        assertTrue(((TextView) nativeAd.findViewById(R.id.ad_call_to_action)).length() > 0);
        assertNotNull(((ImageView) nativeAd.findViewById(R.id.ad_app_icon)).getDrawable());
        assertEquals(View.INVISIBLE, nativeAd.findViewById(R.id.ad_price).getVisibility());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.crossword_ad).getVisibility());
        // The crossword promotion opens the store page for the package named by pkg_crossword and
        // finishes the day screen.
        screen.findViewById(R.id.ad_action).performClick();
        assertEquals("market://details?id=" + app.getString(R.string.pkg_crossword),
                shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void premiumDayScreenHasNoAds() throws Exception {
        PreferenceHelper.getInstance().putIntPref(app, "DnRqkxLK", 6);
        DailyActivity screen = day();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.fl_adplaceholder)).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.crossword_ad).getVisibility());
        // With no ad to show, the back press finishes the screen within 250 ms of looper time.
        screen.onBackPressed();
        idleFor(250);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheDayScreenShowsAnInterstitialAtMostOncePerInterval() throws Exception {
        DailyActivity screen = day();
        // Without premium the back press does not finish at once: 700 ms later the screen is still
        // open, and after another 1000 ms it has finished.
        screen.onBackPressed();
        idleFor(700);
        assertFalse(screen.isFinishing());
        // The stored time is above zero only once an interstitial has been shown; its exact value
        // is kept for the check below.
        long shownAt = PreferenceHelper.getInstance().getLongPref(app, app.getString(R.string.pref_key_last_today_ad_load_time));
        assertTrue(shownAt > 0);
        idleFor(1000);
        assertTrue(screen.isFinishing());

        // A second day screen opened right away, while the stored time is still inside the
        // interval, finishes within 250 ms and leaves the stored time unchanged, so no second ad
        // was shown.
        DailyActivity again = day();
        again.onBackPressed();
        idleFor(250);
        assertTrue(again.isFinishing());
        assertEquals(shownAt, PreferenceHelper.getInstance().getLongPref(app, app.getString(R.string.pref_key_last_today_ad_load_time)));
    }

    @Test
    public void leavingTheWorldClockShowsAnInterstitialAtMostOncePerInterval() {
        // The world clock repeats the same pattern under its own key, utility_interstitial_time,
        // so its interval is counted apart from the day screen's.
        PlaceTimeActivity clock = Robolectric.buildActivity(PlaceTimeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clock.onBackPressed();
        idleFor(700);
        assertFalse(clock.isFinishing());
        long shownAt = PreferenceHelper.getInstance().getLongPref(app, app.getString(R.string.utility_interstitial_time));
        assertTrue(shownAt > 0);
        idleFor(1000);
        assertTrue(clock.isFinishing());

        PlaceTimeActivity again = Robolectric.buildActivity(PlaceTimeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        again.onBackPressed();
        idleFor(250);
        assertTrue(again.isFinishing());
        assertEquals(shownAt, PreferenceHelper.getInstance().getLongPref(app, app.getString(R.string.utility_interstitial_time)));
    }
}
