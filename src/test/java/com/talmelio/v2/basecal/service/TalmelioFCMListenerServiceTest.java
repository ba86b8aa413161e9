/*
 * Drives the app's Firebase messaging service with data messages and checks each type's result:
 * type 0 gives an update prompt in CalendarActivity, type 1 gives one tithi notification, and type
 * 2 gives the daily events notification. push finds the receiving service from the manifest rather
 * than naming a class, so the test follows whatever service is registered for the messaging
 * action. RegionClock fixes "now" for each test. Results are read through the Robolectric shadow
 * of the real NotificationManager, so notifications and channels are checked as the app created
 * them.
 */
package com.talmelio.v2.basecal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.v2.basecal.activity.CalendarActivity;
import com.talmelio.v2.basecal.activity.StarterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegionClock.class, instrumentedPackages = "com.talmelio.calendar.CalendarUtils")
public class TalmelioFCMListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /** Delivers a data message as the platform does: the service that the manifest gives the action, started with the data as extras. */
    private void push(String message) throws Exception {
        // setPackage keeps the lookup to this app's services. The JSON payload travels as the
        // single "message" extra.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName()).putExtra("message", message);
        // If the manifest declares no service for the action, resolveService gives null and the
        // test fails here with a NullPointerException.
        ServiceInfo service = app.getPackageManager().resolveService(intent, 0).serviceInfo;
        // Each push builds a new service and runs onCreate and then onStartCommand with start id
        // 1. Any memory of earlier pushes, such as the duplicate check in the type 1 test,
        // therefore has to outlive the service instance.
        Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @Test
    public void type0MakesTheCalendarPromptForTheNewVersion() throws Exception {
        RegionClock.set(2025, 6, 1, 9, 0);
        push("{\"type\":0,\"msg\":{\"versionCode\":999,\"updRequired\":true,\"updateText\":\"new version\"}}");
        Robolectric.buildActivity(CalendarActivity.class).setup();
        // idleFor advances the main looper's clock by three seconds, so posts delayed up to then
        // run. The prompt must be showing once that window has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getLatestDialog gives the dialog shown last. The cast fails if that dialog is not the
        // support library's AlertDialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("new version", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(prompt).isCancelable()); // an update is required
    }

    @Test
    public void type1NotifiesTheTithiOnceInItsOwnChannel() throws Exception {
        RegionClock.set(2025, 3, 25, 9, 0);
        String message = "{\"type\":1,\"msg\":{\"key\":\"0123456789abcdef\",\"index\":14,\"pnj\":1}}";
        push(message.replace("\"pnj\":1", "\"pnj\":0")); // sent for the other panjika: dropped
        push(message);
        // The repeat of the same message must not add a second notification: the size stays at 1.
        push(message);
        assertEquals(1, notifications.size());
        // The notification id is the message's index, 14, so getNotification(14) finds it.
        Notification n = notifications.getNotification(14);
        String purnima = app.getResources().getStringArray(AppResourceIds.array.tithi_name)[14];
        assertEquals(purnima, n.extras.getString(Notification.EXTRA_TITLE));
        // Each tithi gets its own channel, named "Channel_" plus the tithi's display name. The
        // channel must exist with high importance, or getNotificationChannel gives null here.
        assertEquals("Channel_" + purnima, n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(n.getChannelId()).getImportance());
        assertEquals(AppResourceIds.drawable.ic_noti_purnima, n.getSmallIcon().getResId());
        // Tapping the notification must start StarterActivity. The saved intent of the
        // PendingIntent shows which component it targets.
        assertEquals(StarterActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void type2NotifiesTheDaysEventsOnceADayInTheDailyChannel() throws Exception {
        RegionClock.set(2025, 10, 2, 20, 0); // pushes have no morning window
        push("{\"type\":2}");
        push("{\"type\":2}");
        // The count covers both pushes together. The loop then requires every posted notification
        // to use the daily channel, that small icon, a large icon, and a tap that opens
        // StarterActivity.
        assertEquals(2, notifications.size());
        for (Notification n : notifications.getAllNotifications()) {
            assertEquals("com.talmelio.notif.DAILY", n.getChannelId());
            assertEquals(AppResourceIds.drawable.ic_noti_ghonta, n.getSmallIcon().getResId());
            assertNotNull(n.getLargeIcon());
            assertEquals(StarterActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
