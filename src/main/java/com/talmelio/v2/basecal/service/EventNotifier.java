/*
 * Posts a notification for each usable calendar event stored for the current day, at most once per
 * day. notifyEvents derives the day's lookup keys from a region calendar, fetches matching ids
 * from CalendarDatabase, resolves each to a CellData and hands it to one of two private builders:
 * a RemoteViews layout with the text drawn as a bitmap on older devices when a resource flag
 * allows it, or a standard notification otherwise. Both builders fall back to the launcher icon
 * when the event icon cannot be rendered and open StarterActivity on tap. The day key saved in
 * preferences after the loop stops repeat runs on the same day.
 */
package com.talmelio.v2.basecal.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.DisplayUtils;
import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.basecal.calendar2.DateCodec;
import com.talmelio.v2.basecal.calendar2.ImageCache;
import com.talmelio.v2.basecal.widget2.TextBitmapRenderer;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.model.CellData;
import com.talmelio.widgets.FontManager;

import java.util.Calendar;
import java.util.List;

public class EventNotifier {
    private EventNotifier(){

    }
    /**
     * Created eagerly behind the private constructor, so getInstance always returns this one
     * object.
     */
    private static EventNotifier instance = new EventNotifier();
    public static EventNotifier getInstance()
    {
       return instance;
    }
    /**
     * Used only when the custom-view resource flag is set and the device is below Lollipop; the
     * label is drawn at 18dp into a bitmap so the layout shows it as an image, and this builder is
     * created without a channel id.
     */
    private void showCustomViewNotification(Context context, int cellId,String content, int iconId,String code){
        float textSize= DisplayUtils.dpToPx(context.getResources(), 18);
        TextBitmapRenderer textBitmapRenderer=TextBitmapRenderer.getInstance();
        Typeface typeface= FontManager.getInstance().getDefaultTypeface(context);
        Bitmap textBitmap=textBitmapRenderer.render(textSize,content,typeface);

        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(context)
                .setSmallIcon(AppResourceIds.drawable.ic_noti_ghonta);

        ImageCache imageCache= ImageCache.getInstance();
        Bitmap bitmap=imageCache.renderDrawable(context,iconId,96,96);
        Intent notiIntent = new Intent(context, StarterActivity.class);
        PendingIntent viewPendingIntent =
                PendingIntent.getActivity(context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(viewPendingIntent);

        mBuilder.setLights(0xFFFF0000, 1000, 1000);
        if(PreferenceHelper.getInstance().isNotiSoundOn(context))
        {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), AppResourceIds.layout.notif_layout_kit_below);
        Bitmap bitmapToUse=bitmap;
        // A null from renderDrawable is replaced by the launcher mipmap so the image slot is never
        // left empty.
        if(bitmap==null)
        {
            bitmapToUse=BitmapFactory.decodeResource(context.getResources(),
                    AppResourceIds.mipmap.ic_launcher);
        }
        remoteView.setImageViewBitmap(AppResourceIds.id.img, bitmapToUse);
        remoteView.setImageViewBitmap(AppResourceIds.id.text_img, textBitmap);
        mBuilder.setContent(remoteView);

        NotificationManager manager =(NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the caller's id means a later notify with the same id replaces this
        // notification instead of adding another.
        manager.notify(cellId,mBuilder.build());
    }
    private void showStandardNotification(Context context, int cellId,String content, int iconId,String code){
        // On 8.0 and above the builder comes from a fresh ChannelContextWrapper, whose constructor
        // registers the daily channel before the notification is posted.
        NotificationCompat.Builder mBuilder
                = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new ChannelContextWrapper(context).createDailyBuilder()
                        : new NotificationCompat.Builder(context))
                .setSmallIcon(AppResourceIds.drawable.ic_noti_ghonta);
        mBuilder.setTicker(content);
        ImageCache imageCache= ImageCache.getInstance();
        Bitmap bitmap=imageCache.renderDrawable(context,iconId,96,96);
        Bitmap bitmapToUse=bitmap;
        if(bitmap==null)
        {
            bitmapToUse=BitmapFactory.decodeResource(context.getResources(),
                    AppResourceIds.mipmap.ic_launcher);
        }
        mBuilder.setLargeIcon(bitmapToUse);
        mBuilder.setContentTitle(content);

        // notifyEvents always passes an empty string here, so in practice only the title line
        // carries text.
        mBuilder.setContentText(code);
        Intent notiIntent = new Intent(context, StarterActivity.class);
        PendingIntent viewPendingIntent =
                PendingIntent.getActivity(context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(viewPendingIntent);

        mBuilder.setLights(0xFFFF0000, 1000, 1000);
        if(PreferenceHelper.getInstance().isNotiSoundOn(context))
        {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        NotificationManager manager =(NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(cellId,mBuilder.build());
    }
    public void notifyEvents(Context context){
        Calendar now= CalendarUtils.getCalendarForRegion(context
                .getString(AppResourceIds.string.default_country));

        int date=now.get(Calendar.DAY_OF_MONTH);
        CalendarDatabase db= CalendarDatabase.getInstance(context);
        // Both keys append the day of month as text after a DateCodec code, so day 7 adds the
        // character 7 after the code.
        String dayId= DateCodec.getInstance().code20(
                          now.get(Calendar.YEAR), now.get(Calendar.MONTH)) + date;
        String monthKey=DateCodec.getInstance().monthCode(now.get(Calendar.MONTH))+date;
        String[] skipIds = (context.getResources().getStringArray(AppResourceIds.array.event_skip_ids));
        // Stays empty unless the local-flavor flag is on and the app code is not CALBD (case
        // ignored); only then is the saved panjika label passed to the query.
        String panjikaLabel= "";
        boolean localFlavor=context.getResources().getBoolean(AppResourceIds.bool.calendar_local_flavor);
        if(localFlavor && !"CALBD".equalsIgnoreCase(context.getString(AppResourceIds.string.default_app_code))) {
            panjikaLabel= PreferenceHelper.getInstance().getPanjikaLabel(context);
        }
        List<String> allDayEvents= db.getDayIds(dayId, monthKey, skipIds, panjikaLabel);
        int dayNumber= DateCodec.getInstance().dayKey(now);
        // When the stored day key equals today's, this day was already handled and nothing is
        // posted; the default of -1 lets the first run through.
        if(PreferenceHelper.getInstance().
                getIntPrefOr(context, context.getString(AppResourceIds.string.pref_key_notifid_event), -1)
                   == dayNumber ) return;

        // Ids are derived from the date so each day gets its own block: year 2024 and day of year
        // 60 give 2024060, and the i-th event is posted as 20240600 + i.
        int baseNotifId=(now.get(Calendar.YEAR)*1000+now.get(Calendar.DAY_OF_YEAR));
        int i=0;
        // i advances for every id, including missing or skipped cells, so each event keeps the id
        // of its list position.
        for(String id: allDayEvents){
            CellData cell=db.getCell(id);
            // A cell not found by getCell is looked up again through getObject under the data key;
            // cells still null, or whose getMu value is 1, get no notification.
            if(cell==null)  cell=db.getObject(id,"data",CellData.class);
            if(cell!=null && cell.getMu()!=1)
            {
                int iconId= AppResourceIds.mipmap.ic_launcher;
                String iconName=cell.getI();
                // The icon starts as the launcher mipmap and is replaced only when getI gives a
                // name; getIdentifier returns 0 when no drawable has that name.
                if(iconName!=null) iconId=context.getResources().
                        getIdentifier(iconName, "drawable", context.getPackageName());
                String content=cell.getT();
                boolean customViewSupported=context.getResources().getBoolean(AppResourceIds.bool.custom_view_notif_support);
                if(customViewSupported && Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP){
                    showCustomViewNotification(context,baseNotifId*10+i, content, iconId,"");
                }
                else
                  showStandardNotification(context,baseNotifId*10+i, content, iconId,"");
            }
            i++;
        }

        // Saved only after the loop, so the day counts as handled once every event in the list has
        // been processed.
        PreferenceHelper.getInstance().
                putIntPref(context,context.getString(AppResourceIds.string.pref_key_notifid_event), dayNumber);
    }

}
