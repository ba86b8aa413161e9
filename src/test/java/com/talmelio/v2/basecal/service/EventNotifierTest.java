/*
 * Checks EventNotifier's daily notifications, with a shadowed RegionClock setting the moment of
 * each run. Notifications are counted through Robolectric's shadow of the system
 * NotificationManager, and cancelAll between runs lets each count start from zero. The second test
 * shows that the sound preference is read each time notifications are posted.
 */
package com.talmelio.v2.basecal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

import com.talmelio.basecal.AppResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegionClock.class, instrumentedPackages = "com.talmelio.calendar.CalendarUtils")
public class EventNotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * Shadow of the system service, used to read back every notification posted.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Test
    public void theDaysEventsAreNotifiedOnceADay() {
        RegionClock.set(2025, 4, 14, 8, 0);
        EventNotifier.getInstance().notifyEvents(app);
        // The first run of the day posts that day's two events.
        assertEquals(2, notifications.size());
        manager.cancelAll();
        RegionClock.set(2025, 4, 14, 11, 0);
        EventNotifier.getInstance().notifyEvents(app);
        // A later run on the same day posts nothing, so the notifier keeps track of a day it has
        // already handled.
        assertEquals(0, notifications.size());
        RegionClock.set(2025, 4, 15, 8, 0);
        EventNotifier.getInstance().notifyEvents(app);
        // The next day has one event, and it is notified again.
        assertEquals(1, notifications.size());
    }

    @Test
    public void theSoundSettingDecidesWhetherANotificationSounds() {
        RegionClock.set(2025, 4, 14, 8, 0);
        EventNotifier.getInstance().notifyEvents(app);
        // With no sound preference stored, the default notification sound is attached.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notifications.getAllNotifications().get(0).sound);
        manager.cancelAll();
        // commit writes synchronously, so the next run sees sound turned off.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(AppResourceIds.string.pref_noti_sound_key), false).commit();
        // A new day is used because the earlier day has already been notified.
        RegionClock.set(2025, 4, 15, 8, 0);
        EventNotifier.getInstance().notifyEvents(app);
        assertEquals(1, notifications.size());
        assertNull(notifications.getAllNotifications().get(0).sound);
    }
}
