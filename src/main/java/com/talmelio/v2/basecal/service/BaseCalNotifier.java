/*
 * Posts local notifications for moon-phase tithis and for calendar events of the current day, and
 * records in preferences what it has already posted so repeat triggers on the same day do nothing.
 * Tithi alerts enter through onTithiChanged, which checks the panjika mode and a stored per-day id
 * before calling showTithiNotification. Event alerts enter through checkEventNotification, which
 * compares a stored day key and then runs showEventNotifications over today's database rows. Each
 * posting path builds a NotificationCompat builder and attaches a large icon bitmap, a tap action
 * that opens StarterActivity, a red light pattern, and the default notification sound when the
 * user has sound turned on.
 */
package com.talmelio.v2.basecal.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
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

public class BaseCalNotifier {

    /**
     * Eagerly created single instance. The class has no other fields, so all state it relies on
     * lives in preferences and the database.
     */
    private static final BaseCalNotifier instance = new BaseCalNotifier();

    private BaseCalNotifier() {
    }

    public static BaseCalNotifier getInstance() {
        return instance;
    }

    /**
     * True only when the calendar_local_flavor resource flag is set and the app code is not
     * "CALBD" in any letter case. showEventNotifications uses it to decide whether to pass the
     * panjika label to the event query.
     */
    private boolean isLocalFlavor(Context ctx) {
        return ctx.getResources().getBoolean(AppResourceIds.bool.calendar_local_flavor) && !"CALBD".equalsIgnoreCase(ctx.getString(AppResourceIds.string.default_app_code));
    }

    // Per-day id so that the same tithi is notified only once
    private int buildNotifId(Calendar cal, int tIndex, int pnj) {
        // Year modulo 2000, so 2023 becomes 23 and 2005 becomes 5.
        String yyyy = String.valueOf(cal.get(Calendar.YEAR) % 2000);
        String dd = String.valueOf(cal.get(Calendar.DATE));
        String mm = String.valueOf(cal.get(Calendar.MONTH));
        // The parts are joined as text in this order: day, zero-based month, short year, panjika
        // value, tithi index. Parsing drops the leading "0". Example: 5 March 2023 (month 2), pnj
        // 1 and tithi 14 give "05223114", which becomes 5223114.
        return Integer.valueOf("0" + dd + mm + yyyy + pnj + tIndex);
    }

    /**
     * Looks up the small notification icon and the vector large icon for the given tithi index,
     * rasterizes the large one, and posts the alert titled with the tithi's name.
     */
    private void showTithiNotification(Context ctx, int tIndex) {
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
        // Any index other than 10, 14, 25 or 29 leaves smallIcon at 0, so nothing is posted.
        if (smallIcon == 0) {
            return;
        }

        Drawable drawable = null;
        boolean loaded = false;
        if (bigIcon != 0) {
            // When VectorDrawableCompat.create throws, loaded stays false and the launcher mipmap
            // is drawn instead.
            try {
                drawable = VectorDrawableCompat.create(ctx.getResources(), bigIcon, null);
                loaded = true;
            } catch (Exception ex) {
                // fall back to the launcher icon
            }
        }

        if (!loaded) {
            drawable = android.support.v4.content.ContextCompat.getDrawable(ctx, AppResourceIds.mipmap.ic_launcher);
        }

        // The chosen drawable is rasterized into a 96x96 ARGB bitmap for setLargeIcon. Below
        // Lollipop the bitmap is first filled white; on later versions the area around the icon
        // stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            canvas.drawColor(Color.WHITE);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        // tIndex is used directly as an index into the tithi_name string array, so that array must
        // hold an entry at index 29.
        String tithiName = ctx.getResources().getStringArray(AppResourceIds.array.tithi_name)[tIndex];
        android.support.v4.app.NotificationCompat.Builder mBuilder;
        // On Android O and later the builder comes from ChannelContextWrapper, tied to a channel
        // and given the tithi name. Older versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelContextWrapper cw = new ChannelContextWrapper(ctx);
            mBuilder = cw.createChannelBuilder(tithiName);
        } else {
            mBuilder = new android.support.v4.app.NotificationCompat.Builder(ctx);
        }

        mBuilder.setTicker(tithiName);
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setSmallIcon(smallIcon);
        mBuilder.setContentTitle(tithiName);

        Intent resultIntent = new Intent(ctx, StarterActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification here shares one
        // PendingIntent to StarterActivity, and each posting updates it in place.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                ctx,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);

        // Red light, one second on and one second off, on devices that support notification
        // lights.
        mBuilder.setLights(0xFFFF0000, 1000, 1000);

        // Sound is added only when the user preference allows it; otherwise the builder keeps its
        // default.
        if (PreferenceHelper.getInstance().isNotiSoundOn(ctx)) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(uri);
        }

        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tithi index serves as the notification id, so a later alert for the same tithi
        // replaces the earlier one instead of stacking.
        notificationManager.notify(tIndex, mBuilder.build());
    }

    /**
     * Builds a notification whose body is the notif_layout_kit_below RemoteViews. msg is drawn
     * into a bitmap at an 18dp line height with the app's default typeface and shown beside the
     * event icon. Uses the channel-less builder and is called only below Lollipop.
     */
    private void showCustomEventNotification(Context ctx, int idOffset, String msg, int icResId, String topic) {
        float lHeight = DisplayUtils.dpToPx(ctx.getResources(), 18);
        Bitmap text = TextBitmapRenderer.getInstance().render(lHeight, msg, FontManager.getInstance().getDefaultTypeface(ctx));

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(ctx).setSmallIcon(AppResourceIds.drawable.ic_noti_ghonta);
        Bitmap imgBitmap = ImageCache.getInstance().renderDrawable(ctx, icResId, 96, 96);

        Intent resultIntent = new Intent(ctx, StarterActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                ctx,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(resultPendingIntent);
        builder.setLights(0xFFFF0000, 1000, 1000);

        if (PreferenceHelper.getInstance().isNotiSoundOn(ctx)) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(uri);
        }

        RemoteViews customView = new RemoteViews(ctx.getPackageName(), AppResourceIds.layout.notif_layout_kit_below);
        // When renderDrawable yields null, the launcher icon is decoded in its place.
        if (imgBitmap == null) {
            imgBitmap = BitmapFactory.decodeResource(ctx.getResources(), AppResourceIds.mipmap.ic_launcher);
        }
        customView.setImageViewBitmap(AppResourceIds.id.img, imgBitmap);
        customView.setImageViewBitmap(AppResourceIds.id.text_img, text);

        builder.setContent(customView);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
        // idOffset comes from showEventNotifications, so each event row of the day gets its own
        // notification slot.
        manager.notify(idOffset, builder.build());
    }

    /**
     * Standard notification with msg as the title and topic as the text. On O and later the
     * builder comes from the daily channel in ChannelContextWrapper.
     */
    private void showSimpleEventNotification(Context ctx, int idOffset, String msg, int icResId, String topic) {
        android.support.v4.app.NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelContextWrapper cw = new ChannelContextWrapper(ctx);
            builder = cw.createDailyBuilder();
        } else {
            builder = new android.support.v4.app.NotificationCompat.Builder(ctx);
        }

        builder.setSmallIcon(AppResourceIds.drawable.ic_noti_ghonta);
        builder.setTicker(msg);
        Bitmap bitmap = ImageCache.getInstance().renderDrawable(ctx, icResId, 96, 96);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), AppResourceIds.mipmap.ic_launcher);
        }
        builder.setLargeIcon(bitmap);
        builder.setContentTitle(msg);
        builder.setContentText(topic);

        Intent resultIntent = new Intent(ctx, StarterActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                ctx,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(resultPendingIntent);
        builder.setLights(0xFFFF0000, 1000, 1000);

        if (PreferenceHelper.getInstance().isNotiSoundOn(ctx)) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(uri);
        }

        NotificationManager manager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
        manager.notify(idOffset, builder.build());
    }

    /**
     * Loads today's event rows, posts one notification per row that has data, then stores today's
     * day key so checkEventNotification skips further calls until the date changes. The key is
     * stored even when no rows match.
     */
    private void showEventNotifications(Context ctx) {
        Calendar today = CalendarUtils.getCalendarForRegion(ctx.getString(AppResourceIds.string.default_country));

        int date = today.get(Calendar.DATE);
        CalendarDatabase db = CalendarDatabase.getInstance(ctx);

        // First lookup key: code20 of year and month, followed by the day of month. The second key
        // below uses only the month code and the day; getDayIds receives both.
        String dayKey1 = DateCodec.getInstance().code20(today.get(Calendar.YEAR), today.get(Calendar.MONTH)) + date;

        int mm = today.get(Calendar.MONTH);
        String dayKey2 = DateCodec.getInstance().monthCode(mm) + date;

        // The label stays empty unless isLocalFlavor holds. getDayIds also receives the
        // event_skip_ids resource array.
        String pnjLabel = "";
        if (isLocalFlavor(ctx)) {
            pnjLabel = PreferenceHelper.getInstance().getPanjikaLabel(ctx);
        }

        List<String> dayIds = db.getDayIds(dayKey1, dayKey2, ctx.getResources().getStringArray(AppResourceIds.array.event_skip_ids), pnjLabel);
        int count = 0;
        // Base for notification ids: year times 1000 plus day of year. For example, 2024 day 45
        // gives 2024045. Each id is that value times 10 plus the row position: 20240450, 20240451
        // and so on.
        int day = today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR);
        for (String dayId : dayIds) {
            CellData cellData = db.getCell(dayId);
            // Rows that getCell does not return are retried through getObject with the "data"
            // field.
            if (cellData == null) {
                cellData = db.getObject(dayId, "data", CellData.class);
            }

            if (cellData != null) {
                String icon = cellData.getI();
                int iconResId;
                // getIdentifier resolves the stored icon name to a drawable in this package and
                // returns 0 when none exists. A null name uses the launcher icon.
                if (icon != null) {
                    iconResId = ctx.getResources().getIdentifier(icon, "drawable", ctx.getPackageName());
                } else {
                    iconResId = AppResourceIds.mipmap.ic_launcher;
                }

                String topMsg = cellData.getT();
                String bottomMsg = "";
                // The RemoteViews layout is used only when custom_view_notif_support is set and
                // the device is below Lollipop; every other case gets the simple notification.
                // bottomMsg is always empty here.
                if (ctx.getResources().getBoolean(AppResourceIds.bool.custom_view_notif_support) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    showCustomEventNotification(ctx, day * 10 + count, topMsg, iconResId, bottomMsg);
                } else {
                    showSimpleEventNotification(ctx, day * 10 + count, topMsg, iconResId, bottomMsg);
                }
            }
            // count advances even for rows that yield no CellData, so ids follow row position, not
            // the number of posted notifications.
            count++;
        }

        int dayKey = DateCodec.getInstance().dayKey(today);
        PreferenceHelper.getInstance().putIntPref(ctx, ctx.getString(AppResourceIds.string.pref_key_notifid_event), dayKey);
    }

    /**
     * Runs showEventNotifications at most once per day key. A stored -1 (nothing recorded) or a
     * key from an earlier day triggers it; a key matching today does nothing.
     */
    public void checkEventNotification(Context ctx) {
        Calendar today = CalendarUtils.getCalendarForRegion(ctx.getString(AppResourceIds.string.default_country));
        int dayKey = DateCodec.getInstance().dayKey(today);
        int lastNotifKey = PreferenceHelper.getInstance().getIntPrefOr(ctx, ctx.getString(AppResourceIds.string.pref_key_notifid_event), -1);
        if (lastNotifKey != dayKey) {
            showEventNotifications(ctx);
        }
    }

    /**
     * Posts a tithi alert requested by a push message. The call is dropped when the panjika mode
     * has changed since oldPnj was sent, or when either value is -1.
     */
    public void onTithiChanged(Context ctx, int tIndex, int oldPnj) {
        int currPnj = PreferenceHelper.getInstance().getPanjikaMode(ctx);
        if (currPnj != oldPnj || tIndex == -1 || oldPnj == -1) {
            return;
        }

        Calendar cal = CalendarUtils.getCalendarForRegion(ctx.getString(AppResourceIds.string.default_country));
        int id = buildNotifId(cal, tIndex, currPnj);
        // Uses the same pref_key_tithinotif_id that TithiService writes, so an identical id stored
        // by either path suppresses a repeat.
        int lastNotifiedId = PreferenceHelper.getInstance().getIntPrefOr(ctx, ctx.getString(AppResourceIds.string.pref_key_tithinotif_id), -1);
        if (lastNotifiedId == id) {
            return;
        }

        showTithiNotification(ctx, tIndex);
        // The id is stored once showTithiNotification returns, including when the index was not
        // one of the four and nothing was posted.
        PreferenceHelper.getInstance().putIntPref(ctx, ctx.getString(AppResourceIds.string.pref_key_tithinotif_id), id);
    }
}
