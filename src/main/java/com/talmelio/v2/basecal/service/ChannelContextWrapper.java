/*
 * Registers Android 8.0+ notification channels and hands out NotificationCompat builders bound to
 * them. Constructing the wrapper registers the fixed daily channel at once, so createDailyBuilder
 * can be used right after construction, while createChannelBuilder registers a high-importance
 * channel per title on demand. Both builders leave auto-cancel off and add the default
 * notification sound only when the sound preference is on. The NotificationManager is looked up
 * once and kept in a field for every later registration.
 */
package com.talmelio.v2.basecal.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

public class ChannelContextWrapper extends ContextWrapper {

    private NotificationManager notificationManager;

    /**
     * Registering here means the daily channel already exists before any builder from
     * createDailyBuilder posts to it.
     */
    public ChannelContextWrapper(Context base) {
        super(base);
        createDailyChannel();
    }

    private NotificationManager getNotificationManager() {
        if(notificationManager == null){
            notificationManager  = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationCompat.Builder createChannelBuilder(String title){
        // The channel id is derived from the title, so each distinct title gets its own channel
        // and a repeated title reuses the same id, e.g. the title X gives Channel_X.
        String channelId="Channel_"+title;
        NotificationChannel channel = new NotificationChannel(channelId, title,notificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(false);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(channel);

        Context context=getApplicationContext();
        // The builder is created on the application context, not on this wrapper, and is bound to
        // the channel registered just above.
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context ,channelId)
                .setAutoCancel(false);
        if(PreferenceHelper.getInstance().isNotiSoundOn(getApplicationContext()))
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        return builder;
    }

    /**
     * Any exception is logged and swallowed so the wrapper can still be constructed. Before Android
     * 8.0 there are no channels (nor their class), so nothing is created.
     */
    public void createDailyChannel()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        try
        {
            String title=getApplicationContext().getString(AppResourceIds.string.title_special_day);
            NotificationChannel channel = new NotificationChannel("com.talmelio.notif.DAILY", title, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(channel);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public NotificationCompat.Builder createDailyBuilder(){
        // Relies on the constructor having registered this channel id; before 8.0
        // NotificationCompat ignores the channel id.
        NotificationCompat.Builder builder=new NotificationCompat.Builder(getApplicationContext() , "com.talmelio.notif.DAILY")
                .setAutoCancel(false);
        if(PreferenceHelper.getInstance().isNotiSoundOn(getApplicationContext()))
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        return builder;
    }
}
