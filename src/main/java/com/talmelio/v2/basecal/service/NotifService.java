/*
 * Posts today's calendar events as notifications at most once per day. onHandleIntent acts only on
 * ACTION_NOTIF, and only when the day key stored under pref_key_notifid_event differs from
 * today's. showEventNotifications then looks up today's event ids in CalendarDatabase, turns each
 * CellData it finds into one notification and stores today's key afterwards. Each notification
 * comes from showCustomNotif (text drawn into a bitmap inside a RemoteViews layout) or
 * showStandardNotif (title and large icon), and both open StarterActivity when tapped.
 */
package com.talmelio.v2.basecal.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.DisplayUtils;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.basecal.calendar2.DateCodec;
import com.talmelio.v2.basecal.calendar2.ImageCache;
import com.talmelio.v2.basecal.widget2.TextBitmapRenderer;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.model.CellData;
import com.talmelio.widgets.FontManager;

import java.util.Calendar;
import java.util.List;

public class NotifService extends IntentService {

    private static final String ACTION_NOTIF = "com.talmelio.v2.basecal.service.action.NOTIF";

    public NotifService() {
        super("NotifService");
    }

    @Deprecated
    private void showEventNotifications() {
        // This one calendar supplies both the lookup codes and the day key stored at the end.
        Calendar cal = CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country));
        int day = cal.get(Calendar.DATE);
        CalendarDatabase cdb = CalendarDatabase.getInstance(this);

        // Two lookup codes plus the day of month. For 5 March 2024 (month 2), code20 gives "20" +
        // 'C' + "24" + 'C' + 5 → "20C24C5", and monthCode gives "21C5".
        String monthYearDayCode = DateCodec.getInstance().code20(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)) + day;
        String monthDayCode = DateCodec.getInstance().monthCode(cal.get(Calendar.MONTH)) + day;
        // The label is passed only for the local flavour; otherwise getDayIds receives an empty
        // string.
        String panjikaLabel = isLocalFlavor() ? PreferenceHelper.getInstance().getPanjikaLabel(this) : "";
        List<String> ids = cdb.getDayIds(monthYearDayCode, monthDayCode, getResources().getStringArray(AppResourceIds.array.event_skip_ids), panjikaLabel);
        // Starts at −1 and is incremented before use, so the first id gets index 0; ids whose cell
        // is missing still use up an index.
        int notiId = -1;
        for (String id : ids) {
            notiId++;
            // Looks in the cell table first and falls back to the stored "data" object; ids with
            // neither post nothing.
            CellData cd = cdb.getCell(id);
            if (cd == null) {
                cd = cdb.getObject(id, "data", CellData.class);
            }
            if (cd != null) {
                //map icon
                String iconCode = cd.getI();
                int ic;
                // getIdentifier returns 0 when no drawable has that name; the launcher icon is
                // chosen here only when the icon code is null.
                if (iconCode != null)
                    ic = getResources().getIdentifier(iconCode, "drawable", getPackageName());
                else
                    ic = AppResourceIds.mipmap.ic_launcher;

                String nt = cd.getT();
                // The custom layout is used only when the resource flag allows it and the device
                // is below Lollipop (API 21); every other case uses the standard builder.
                if (getResources().getBoolean(AppResourceIds.bool.custom_view_notif_support) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Notification id is day key × 10 + index. For day 65 of 2024, 2024065 × 10 =
                    // 20240650, then 20240651 for the next event, so the same index on the same
                    // day always maps to the same id.
                    showCustomNotif(this, (DateCodec.getInstance().dayKey(cal) * 10) + notiId, nt, ic, "");
                } else {
                    showStandardNotif(this, (DateCodec.getInstance().dayKey(cal) * 10) + notiId, nt, ic, "");
                }
            }
        }
        // Stored only after the loop, so an exception inside it leaves the old key and the next
        // ACTION_NOTIF tries again.
        int d = DateCodec.getInstance().dayKey(cal);
        PreferenceHelper.getInstance().putIntPref(this, getString(AppResourceIds.string.pref_key_notifid_event), d);
    }

    /**
     * Only starts the service with ACTION_NOTIF; onHandleIntent decides whether anything is posted
     * today.
     */
    @Deprecated
    public static void startNotifService(Context context) {
        Intent intent = new Intent(context, NotifService.class);
        intent.setAction(ACTION_NOTIF);
        context.startService(intent);
    }

    private void showCustomNotif(Context context, int id, String msg, int iconId, String contentText) {
        // The message is drawn as a bitmap at 18 scaled for the display, using the default
        // typeface, and placed in an image view of the layout.
        float mediumTextSize = DisplayUtils.scaledSize(context.getResources(), 18);
        Bitmap textBitmap = TextBitmapRenderer.getInstance()
                .render(mediumTextSize, msg, FontManager.getInstance().getDefaultTypeface(context));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppResourceIds.drawable.ic_noti_ghonta);
        // Rendered at 96×96; a null result falls back to the launcher mipmap below.
        Bitmap iconBitmap = ImageCache.getInstance().renderDrawable(this, iconId, 96, 96);
        PendingIntent resultPendingIntent;
        Intent resultIntent = new Intent(context, StarterActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every event notification shares one
        // PendingIntent to StarterActivity.
        resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setLights(Color.RED, 1000, 1000);
        PreferenceHelper prefHelper = PreferenceHelper.getInstance();
        if (prefHelper.isNotiSoundOn(context)) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
                AppResourceIds.layout.notif_layout_kit_below);
        if (iconBitmap == null) {
            iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                    AppResourceIds.mipmap.ic_launcher);
        }
        mRemoteViews.setImageViewBitmap(AppResourceIds.id.img, iconBitmap);
        mRemoteViews.setImageViewBitmap(AppResourceIds.id.text_img, textBitmap);
        mBuilder.setContent(mRemoteViews);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(
                id,
                mBuilder.build()
        );
    }

    private void showStandardNotif(Context context, int id, String msg, int iconId, String contentText) {
        NotificationCompat.Builder mBuilder;
        // From Android O a notification needs a channel, so the builder comes from
        // ChannelContextWrapper; older versions build without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelContextWrapper cw = new ChannelContextWrapper(context);
            mBuilder = cw.createDailyBuilder();
        } else
            mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(AppResourceIds.drawable.ic_noti_ghonta);
        mBuilder.setTicker(msg);
        Bitmap iconBitmap = ImageCache.getInstance().renderDrawable(this, iconId, 96, 96);
        if (iconBitmap == null)
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), AppResourceIds.mipmap.ic_launcher);
        mBuilder.setLargeIcon(iconBitmap);
        mBuilder.setContentTitle(msg);
        mBuilder.setContentText(contentText);
        PendingIntent resultPendingIntent;
        Intent resultIntent = new Intent(context, StarterActivity.class);
        resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setLights(Color.RED, 1000, 1000);
        PreferenceHelper prefHelper = PreferenceHelper.getInstance();
        if (prefHelper.isNotiSoundOn(context)) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(
                id,
                mBuilder.build()
        );
    }

    /**
     * True when the local-flavour resource flag is set and the app code is not "CALBD" in any
     * letter case.
     */
    private boolean isLocalFlavor() {
        boolean flavor = getResources().getBoolean(AppResourceIds.bool.calendar_local_flavor);
        String appCode = getString(AppResourceIds.string.default_app_code);
        return flavor && !appCode.equalsIgnoreCase("CALBD");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_NOTIF.equals(action)) {
                Calendar cal = CalendarUtils.getCalendarForRegion(getString(AppResourceIds.string.default_country));
                int currentDayKey = DateCodec.getInstance().dayKey(cal);
                // The default −1 matches no real day key, so the first run on a device always
                // posts.
                int notifDayKey = PreferenceHelper.getInstance().getIntPrefOr(this, getString(AppResourceIds.string.pref_key_notifid_event), -1);
                if (notifDayKey != currentDayKey) {
                    showEventNotifications();
                }
            }
        }
    }
}
