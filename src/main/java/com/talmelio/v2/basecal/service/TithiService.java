/*
 * Decides, on a background IntentService thread, whether a moon-phase tithi alert is due now, and
 * posts it. A check request computes the current and next tithi, either from the panchang
 * calculator or from stored event times. It posts when the current time falls in the hour after
 * one of them ends. A notify request posts a given tithi directly after checking the panjika mode.
 * Both paths record a per-day id under pref_key_tithinotif_id, the key BaseCalNotifier also uses,
 * so the same id is not posted twice.
 */
package com.talmelio.v2.basecal.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.talmelio.geo.solar.TimeKind;
import com.talmelio.geo.solar.calc.SunCalculator;
import com.talmelio.geo.Coordinates;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.PanchangFactory;
import com.talmelio.calendar.panchang.Almanac;
import com.talmelio.calendar.panchang.Muhurta;
import com.talmelio.calendar.panchang.SimpleDateHourMin;
import com.talmelio.calendar.panchang.Tithi;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.activity.BaseCalendarActivity;
import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.help.database.CalendarDatabase;

import java.util.Calendar;
import java.util.List;

public class TithiService extends IntentService {

    /**
     * Actions handled in onHandleIntent. The two extras below carry the tithi index and panjika
     * value for ACTION_NOTIF_TITHI.
     */
    private static final String ACTION_CHECK_TITHI = "com.talmelio.v2.basecal.service.action.ACTION_CHECK_TITHI";
    private static final String ACTION_NOTIF_TITHI = "com.talmelio.v2.basecal.service.action.ACTION_NOTIF_TITHI";

    private static final String EXTRA_TITHI_INDEX = "com.talmelio.v2.basecal.service.action.EXTRA_TITHI_INDEX";
    private static final String EXTRA_PANJIKA = "com.talmelio.v2.basecal.service.action.EXTRA_PANJIKA";

    public TithiService() {
        super("TithiService");
    }

    /**
     * Works out which tithi alert, if any, is due at the current minute, counting the day from
     * sunrise.
     */
    private void checkTithi() {
        Calendar cal = CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country));


        // Base coordinates come from string resources; Double.valueOf requires them to be numeric.
        double lat = Double.valueOf(getString(AppResourceIds.string.base_lattitude));
        double lon = Double.valueOf(getString(AppResourceIds.string.base_longitude));

        Coordinates coordinates = new Coordinates(lat, lon);
        SunCalculator sunCalculator = new SunCalculator(coordinates, BaseCalendarActivity.indiaTimeZone);

        // Sunrise is computed for the base coordinates in indiaTimeZone.
        Calendar sunrise = sunCalculator.getTime(TimeKind.SUNRISE, CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country)));
        // Only the date moves back; hour and minute stay. Example: at 03:00 on the 10th, before
        // sunrise, cal becomes 03:00 on the 9th, so date is 9 and nextDate is 10.
        if (cal.before(sunrise)) {
            cal.add(Calendar.DATE, -1);
        }

        int date = cal.get(Calendar.DATE);
        // Wraps at month end using the actual length of cal's month: 31 January gives 1, and 28
        // February in a non-leap year gives 1.
        int nextDate = date == cal.getActualMaximum(Calendar.DATE) ? 1 : date + 1;

        int currHour = cal.get(Calendar.HOUR_OF_DAY);
        int currMin = cal.get(Calendar.MINUTE);

        boolean pnjEnabled = PreferenceHelper.getInstance().isPanjikaEnabled(TithiService.this);
        List<Muhurta> events = CalendarDatabase.getInstance(TithiService.this).getEventTimes(cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR));
        // With the panjika disabled, the check relies on stored event times for this year and day
        // of year. With none stored there is nothing to compare.
        if (!pnjEnabled && events.isEmpty()) {
            return;
        }

        Tithi currTithi = null;
        Tithi nextTithi = null;
        if (pnjEnabled) {
            // Clones are passed so the calculators cannot shift cal, which later code still reads
            // for the date and the id.
            Almanac almanac = PanchangFactory.calculatePanchangWith((Calendar) cal.clone(), sunCalculator);
            currTithi = almanac.getStart();
            nextTithi = almanac.getEnd();
        } else {
            List<Tithi> tithis = PanchangFactory.buildTithis(events, (Calendar) cal.clone(), sunCalculator);
            // Without the panjika, the first built tithi is treated as current and the second, if
            // present, as next.
            if (tithis.isEmpty()) {
                return;
            }

            currTithi = tithis.get(0);
            if (tithis.size() > 1) {
                nextTithi = tithis.get(1);
            }
        }

        SimpleDateHourMin tithiEnd = currTithi.getEnd();
        // Stored indexes are shifted by one and wrap at 30: index 13 gives 14, and index 29 gives
        // 0.
        int tIndex = (currTithi.getIndex() + 1) % 30;
        // Only Ekadashi, Purnima and Amavasya are notified
        boolean show = (tIndex == 14 || tIndex == 10 || tIndex == 25 || tIndex == 29);

        // The pnj part of the id is 1 or 0 from the panjika setting, not the panjika mode that
        // onHandleIntent uses.
        int id = buildNotifId(cal, tIndex, pnjEnabled ? 1 : 0);
        int lastNotifiedId = PreferenceHelper.getInstance().getIntPrefOr(TithiService.this, getString(AppResourceIds.string.pref_key_tithinotif_id), -1);
        // When the current tithi is one of the four and already notified today, the method returns
        // before the next tithi is considered.
        if (show && lastNotifiedId == id) {
            return;
        }

        int endHrs = tithiEnd.getHour();
        // For a tithi ending on the same date, the alert fires in the end hour once the current
        // minute passes the end minute, or anywhere in the following hour. Example: an end of
        // 14:20 fires at 14:35 (20 minus 35 is negative) or at 15:05, but not at 14:10.
        if (show && tithiEnd.getDate() == date) {
            if (endHrs == currHour && (tithiEnd.getMinute() - currMin) < 0) {
                showTithiNotification(tIndex);
                // Storing the id after posting makes later checks in the same window stop at the
                // id comparison.
                PreferenceHelper.getInstance().putIntPref(TithiService.this, getString(AppResourceIds.string.pref_key_tithinotif_id), id);
                return;
            } else if (endHrs + 1 == currHour) {
                showTithiNotification(tIndex);
                PreferenceHelper.getInstance().putIntPref(TithiService.this, getString(AppResourceIds.string.pref_key_tithinotif_id), id);
                return;
            }
        }

        // For a tithi ending on nextDate, the window is only the hour after the end hour, wrapped
        // at midnight. Example: with cal moved back to 03:00 on the 9th, a tithi ending at 02:40
        // on the 10th gives endHrs 3 and fires. An end hour of 23 becomes 0.
        endHrs = (endHrs + 1) % 24;
        if (show && tithiEnd.getDate() == nextDate && endHrs == currHour) {
            showTithiNotification(tIndex);
            PreferenceHelper.getInstance().putIntPref(TithiService.this, getString(AppResourceIds.string.pref_key_tithinotif_id), id);
            return;
        }

        // Reached when the current tithi is not a notified one or its window is not open; the next
        // tithi gets the same window checks.
        if (nextTithi != null) {
            // The next tithi is checked only if it is one of the four notified indexes; any other
            // ends the check.
            tIndex = (nextTithi.getIndex() + 1) % 30;
            show = (tIndex == 14 || tIndex == 10 || tIndex == 25 || tIndex == 29);
            if (!show) {
                return;
            }

            // The next tithi gets its own id, built from the same adjusted date, and is compared
            // against the stored one.
            id = buildNotifId(cal, tIndex, pnjEnabled ? 1 : 0);
            lastNotifiedId = PreferenceHelper.getInstance().getIntPrefOr(TithiService.this, getString(AppResourceIds.string.pref_key_tithinotif_id), -1);
            if (lastNotifiedId == id) {
                return;
            }

            tithiEnd = nextTithi.getEnd();
            endHrs = tithiEnd.getHour();
            // The same two windows used for the current tithi, applied to the next tithi's end.
            if (tithiEnd.getDate() == date) {
                if (endHrs == currHour && (tithiEnd.getMinute() - currMin) < 0) {
                    showTithiNotification(tIndex);
                    PreferenceHelper.getInstance().putIntPref(TithiService.this, getString(AppResourceIds.string.pref_key_tithinotif_id), id);
                    return;
                } else if (endHrs + 1 == currHour) {
                    showTithiNotification(tIndex);
                    PreferenceHelper.getInstance().putIntPref(TithiService.this, getString(AppResourceIds.string.pref_key_tithinotif_id), id);
                    return;
                }
            }

            endHrs = (endHrs + 1) % 24;
            if (tithiEnd.getDate() == nextDate && endHrs == currHour) {
                showTithiNotification(tIndex);
                PreferenceHelper.getInstance().putIntPref(TithiService.this, getString(AppResourceIds.string.pref_key_tithinotif_id), id);
            }
        }
    }

    // Per-day id so that the same tithi is notified only once
    private int buildNotifId(Calendar cal, int tIndex, int pnj) {
        String yyyy = String.valueOf(cal.get(Calendar.YEAR) % 2000);
        String dd = String.valueOf(cal.get(Calendar.DATE));
        String mm = String.valueOf(cal.get(Calendar.MONTH));
        return Integer.valueOf("0" + dd + mm + yyyy + pnj + tIndex);
    }

    /**
     * Starts this service to check whether a tithi notification is due.
     * If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void enqueueCheck(Context context) {
        boolean tithiNotiEnabled = true;
        // For the "CALBD" app code the user's tithi setting decides; other builds always start the
        // service.
        if ("CALBD".equalsIgnoreCase(context.getString(AppResourceIds.string.default_app_code))) {
            tithiNotiEnabled = PreferenceHelper.getInstance().isPrefEnabled(context, AppResourceIds.string.pref_noti_tithi_key);
        }
        if (tithiNotiEnabled) {
            Intent intent = new Intent(context, TithiService.class);
            intent.setAction(ACTION_CHECK_TITHI);
            // onHandleIntent runs on the IntentService worker thread, so the database reads and
            // calculations stay off the main thread.
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so it is ignored.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_CHECK_TITHI.equals(action)) {
            checkTithi();
        } else if (ACTION_NOTIF_TITHI.equals(action)) {
            // Missing extras default to -1, which the check below rejects.
            int tIndex = intent.getIntExtra(EXTRA_TITHI_INDEX, -1);
            int oldPnj = intent.getIntExtra(EXTRA_PANJIKA, -1);
            int currPnj = PreferenceHelper.getInstance().getPanjikaMode(this);
            // Same rule as BaseCalNotifier.onTithiChanged: drop the request when the panjika mode
            // has changed since it was sent or when either value is -1. The id then uses the
            // current mode.
            if (currPnj != oldPnj || tIndex == -1 || oldPnj == -1) {
                return;
            }

            Calendar cal = CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country));
            int id = buildNotifId(cal, tIndex, currPnj);
            int lastNotifiedId = PreferenceHelper.getInstance().getIntPrefOr(this, getString(AppResourceIds.string.pref_key_tithinotif_id), -1);
            if (lastNotifiedId == id) {
                return;
            }

            showTithiNotification(tIndex);
            PreferenceHelper.getInstance().putIntPref(this, getString(AppResourceIds.string.pref_key_tithinotif_id), id);
        }
    }

    /**
     * Posts the alert for tithi index 10, 14, 25 or 29 with its own small and large icon, using
     * this service as the Context. Other indexes post nothing.
     */
    private void showTithiNotification(int tIndex) {
        int smallIcon = 0, bigIcon = 0;
        switch (tIndex) {
            case 10:
                smallIcon = AppResourceIds.drawable.ic_noti_sukla_ekadoshi;
                bigIcon = AppResourceIds.drawable.ic_sukla_ekadoshi_v;
                break;
            case 14:
                smallIcon = AppResourceIds.drawable.ic_noti_purnima;
                bigIcon = AppResourceIds.drawable.ic_full_moon_v;
                break;
            case 25:
                smallIcon = AppResourceIds.drawable.ic_noti_krishna_ekadoshi;
                bigIcon = AppResourceIds.drawable.ic_krishna_ekadoshi_v;
                break;
            case 29:
                smallIcon = AppResourceIds.drawable.ic_noti_omabossa;
                bigIcon = AppResourceIds.drawable.ic_new_moon_v;
                break;
        }
        if (smallIcon == 0) {
            return;
        }

        Drawable drawable = null;
        boolean loaded = false;
        if (bigIcon != 0) {
            try {
                // A failure to inflate the vector leaves loaded false and switches to the launcher
                // mipmap.
                drawable = VectorDrawableCompat.create(getResources(), bigIcon, null);
                loaded = true;
            } catch (Exception ex) {
                // fall back to the launcher icon
            }
        }

        if (!loaded) {
            drawable = android.support.v4.content.ContextCompat.getDrawable(this, AppResourceIds.mipmap.ic_launcher);
        }

        // 96x96 large icon; the white fill is applied only below Lollipop.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            canvas.drawColor(Color.WHITE);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        // tIndex indexes the tithi_name array directly.
        String tithiName = getResources().getStringArray(AppResourceIds.array.tithi_name)[tIndex];
        android.support.v4.app.NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelContextWrapper cw = new ChannelContextWrapper(this);
            // O and later need a channel, supplied by ChannelContextWrapper with the tithi name;
            // earlier versions use the plain builder.
            mBuilder = cw.createChannelBuilder(tithiName);
        } else {
            mBuilder = new android.support.v4.app.NotificationCompat.Builder(this);
        }

        mBuilder.setTicker(tithiName);
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setSmallIcon(smallIcon);
        mBuilder.setContentTitle(tithiName);

        Intent resultIntent = new Intent(this, StarterActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent to StarterActivity for
        // every alert.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setLights(0xFFFF0000, 1000, 1000);

        if (PreferenceHelper.getInstance().isNotiSoundOn(this)) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(uri);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Using tIndex as the id makes a new alert for the same tithi replace the old one.
        notificationManager.notify(tIndex, mBuilder.build());
    }
}
