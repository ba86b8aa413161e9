package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talmelio.basecal.R;
import com.talmelio.basecal.StandIns;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsOnScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBanner(Activity screen, boolean shown) {
        idle();
        assertEquals(shown, screen.findViewById(R.id.sadDescView).getVisibility() == View.VISIBLE);
        assertEquals(shown, screen.findViewById(R.id.adViewBack).getVisibility() == View.GONE);
    }

    private static HolidayActivity holidays() throws Exception {
        HolidayActivity screen = Robolectric.buildActivity(HolidayActivity.class).setup().get();
        StandIns.await(() -> ((RecyclerView) screen.findViewById(R.id.holiday_cycle)).getAdapter() != null);
        return screen;
    }

    @Test
    public void holidaysShowBannerExceptForPremium() throws Exception {
        assertBanner(holidays(), true);
        PreferenceHelper.getInstance().putIntPref(app, "DnRqkxLK", 6);
        assertBanner(holidays(), false);
    }

    @Test
    public void leavingTheWorldClockShowsAnInterstitialAtMostOncePerInterval() {
        PlaceTimeActivity clock = Robolectric.buildActivity(PlaceTimeActivity.class).setup().get();
        idle();
        clock.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(clock.isFinishing());
        long shownAt = PreferenceHelper.getInstance().getLongPref(app, app.getString(R.string.utility_interstitial_time));
        assertTrue(shownAt > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(clock.isFinishing());

        PlaceTimeActivity again = Robolectric.buildActivity(PlaceTimeActivity.class).setup().get();
        idle();
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(again.isFinishing());
        assertEquals(shownAt, PreferenceHelper.getInstance().getLongPref(app, app.getString(R.string.utility_interstitial_time)));
    }
}
