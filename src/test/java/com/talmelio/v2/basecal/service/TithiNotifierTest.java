/*
 * Sets the region clock to chosen minutes and calls TithiNotifier.notifyTithi. The call returns
 * the index of the tithi it notified, or -1 when it notifies nothing. Calls within one test share
 * the notifier's memory of what it has sent, so their order matters: the second 11:59 call gives
 * -1 because 14 was just notified. Other tests reach the same check through TithiService, or with
 * the panjika preference set to "0".
 */
package com.talmelio.v2.basecal.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.preference.PreferenceManager;

import com.talmelio.basecal.AppResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegionClock.class, instrumentedPackages = "com.talmelio.calendar.CalendarUtils")
public class TithiNotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int notifyAt(int year, int month, int day, int hour, int minute) {
        RegionClock.set(year, month, day, hour, minute);
        return TithiNotifier.getInstance().notifyTithi(app);
    }

    @Test
    public void aChosenTithiIsNotifiedOnceWithinTheHourAfterThePreviousOneEnds() {
        // Kolkata, 13 March 2025: Chaturdashi ends at 10:37 and Purnima (14) begins
        assertEquals(-1, notifyAt(2025, 3, 13, 10, 30));
        // 12:05 is checked before 11:59, so its -1 cannot come from an earlier notification of the
        // same tithi.
        assertEquals(-1, notifyAt(2025, 3, 13, 12, 5));
        assertEquals(14, notifyAt(2025, 3, 13, 11, 59));
        assertEquals(-1, notifyAt(2025, 3, 13, 11, 59));
        // Dashami of 16 September ends after midnight, at 00:23; before sunrise the day is still the 16th
        assertEquals(25, notifyAt(2025, 9, 17, 1, 10));
        // the same across a month's end: Dashami of 31 March 2023 ends at 02:00 on 1 April
        assertEquals(10, notifyAt(2023, 4, 1, 3, 10));
    }

    @Test
    public void aChosenTithiIsNotifiedWhenItIsTheSecondToEndThatDay() {
        // Kolkata, 12 January 2025: Trayodashi ends at 06:35, then Chaturdashi at 05:04 on the 13th,
        // before sunrise, and Purnima (14) begins
        assertEquals(14, notifyAt(2025, 1, 13, 6, 10));
    }

    @Test
    public void theServicesCheckAlsoNotifiesTheSecondTithiToEndThatDay() {
        RegionClock.set(2025, 1, 13, 6, 10);
        // enqueueCheck only starts the service. getNextStartedService takes the intent it sent,
        // and handleIntent runs the work on the test thread.
        TithiService.enqueueCheck(app);
        Robolectric.buildIntentService(TithiService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getResources().getStringArray(AppResourceIds.array.tithi_name)[14], posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void withoutPanjikaTheTithiEndsComeFromTheDatabase() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(AppResourceIds.string.key_pref_panjika), "0").commit();
        // The same 14 at 10:50 as the clock-based checks, now with the tithi ends read from the
        // database.
        assertEquals(14, notifyAt(2025, 3, 13, 10, 50));
    }
}
