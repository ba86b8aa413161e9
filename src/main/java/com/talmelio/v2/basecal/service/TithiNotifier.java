/*
 * Decides whether the current or the next tithi has just ended and, when its mapped index is one
 * of four chosen values, posts one notification for it. notifyTithi computes sunrise for fixed
 * coordinates read from resources, moves the date back a day before sunrise, and gets tithis from
 * calculatePanchangWith when the panjika preference is on, or from buildTithis over the stored
 * event times otherwise. An id built by computeNotificationId and saved in preferences stops the
 * same tithi being shown twice, and showTithiNotification builds the icon and the channel-aware
 * notification. notifyTithi returns the index shown, or -1 when nothing is posted.
 */
package com.talmelio.v2.basecal.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.PanchangFactory;
import com.talmelio.calendar.panchang.Almanac;
import com.talmelio.calendar.panchang.Muhurta;
import com.talmelio.calendar.panchang.SimpleDateHourMin;
import com.talmelio.calendar.panchang.Tithi;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.geo.solar.TimeKind;
import com.talmelio.geo.solar.calc.SunCalculator;
import com.talmelio.geo.Coordinates;
import com.talmelio.v2.basecal.activity.BaseCalendarActivity;
import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.help.database.CalendarDatabase;

import java.util.Calendar;
import java.util.List;

public class TithiNotifier
{
    private TithiNotifier()
    {

    }

    /**
     * Created eagerly; getInstance always returns this object.
     */
    private static TithiNotifier instance = new TithiNotifier();

    /**
     * Joins day of month, zero-based month, two-digit year, panjika flag and index as decimal text
     * and parses it: 5 March 2024, flag 1, index 14 gives the text 05224114 and the id 5224114.
     * The leading "0" makes the first operand a String, so the numbers are concatenated rather
     * than added.
     */
    private int computeNotificationId( Calendar now, int tithiIndex, int panjikaFlag )
    {
        int year = now.get( Calendar.YEAR ) % 2000;
        int notificationId = Integer.valueOf( "0" + now.get( Calendar.DAY_OF_MONTH ) + now.get( Calendar.MONTH ) + year + panjikaFlag + tithiIndex );
        return notificationId;
    }

    public static TithiNotifier getInstance()
    {
        return instance;
    }

    private void showTithiNotification( int tithiIndex, Context context )
    {
        int iconId = 0;
        int drawableToUse = 0;
        // Only indices 10, 25, 14 and 29 have icons; any other index leaves iconId at 0 and the
        // method returns without posting.
        switch ( tithiIndex )
        {
        case 10:
            ;
            iconId = AppResourceIds.drawable.ic_noti_sukla_ekadoshi;
            drawableToUse = AppResourceIds.drawable.ic_sukla_ekadoshi_v;
            break;
        case 25:
            ;
            iconId = AppResourceIds.drawable.ic_noti_krishna_ekadoshi;
            drawableToUse = AppResourceIds.drawable.ic_krishna_ekadoshi_v;
            break;
        case 14:
            ;
            iconId = AppResourceIds.drawable.ic_noti_purnima;
            drawableToUse = AppResourceIds.drawable.ic_full_moon_v;
            break;
        case 29:
            ;
            iconId = AppResourceIds.drawable.ic_noti_omabossa;
            drawableToUse = AppResourceIds.drawable.ic_new_moon_v;
            break;
        default:
            iconId=0;
            break;
        }
        if(iconId==0) return;
        Drawable drawable=null;
        boolean vectorLoaded=false;
        // An exception from VectorDrawableCompat.create is swallowed and leaves vectorLoaded
        // false, so the launcher icon is drawn instead.
        try
        {
            if(drawableToUse!=0)
            {
                drawable = VectorDrawableCompat.create(context.getResources(), drawableToUse, null);
                vectorLoaded=true;
            }
        }
        catch(Exception ex)
        {
        }
        // fall back to the launcher icon when the vector drawable could not be loaded
        if(!vectorLoaded)
        {
            drawable=android.support.v4.content.ContextCompat.getDrawable(context, AppResourceIds.mipmap.ic_launcher);
        }

        // The drawable is rasterized into a 96x96 bitmap for the large icon; below Lollipop it is
        // painted over a white background first.
        Bitmap bit = Bitmap.createBitmap( 96, 96, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bit );
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
            canvas.drawColor(0xFFFFFFFF);
        drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
        drawable.draw( canvas );

        // The tithi_name array is indexed by the same 0-29 index, so it must hold more than 29
        // entries for index 29 to resolve.
        String content= context.getResources().getStringArray( AppResourceIds.array.tithi_name )[tithiIndex];
        NotificationCompat.Builder mBuilder = null;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            // On 8.0 and above each tithi name gets its own high-importance channel through
            // createChannelBuilder.
            mBuilder=new ChannelContextWrapper(context).createChannelBuilder(content);
        }
        else
            mBuilder = new NotificationCompat.Builder( context );

        mBuilder.setTicker(content);
        mBuilder.setLargeIcon(bit);
        mBuilder.setSmallIcon( iconId );
        mBuilder.setContentTitle( content );
        Intent notiIntent = new Intent( context, StarterActivity.class );
        PendingIntent viewPendingIntent = PendingIntent.getActivity( context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        mBuilder.setContentIntent( viewPendingIntent );
        mBuilder.setLights( 0xFFFF0000, 1000, 1000 );
        if ( PreferenceHelper.getInstance().isNotiSoundOn( context ) )
        {
            mBuilder.setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) );
        }
        NotificationManager manager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // The tithi index is the notification id, so a later notification for the same index
        // replaces this one.
        manager.notify( tithiIndex, mBuilder.build() );
    }

    public int notifyTithi( Context context )
    {
        Calendar now = CalendarUtils.getCalendarForRegion( context.getString( AppResourceIds.string.default_country ) );
        double lati = Double.valueOf( context.getString( AppResourceIds.string.base_lattitude ) );
        double longi = Double.valueOf( context.getString( AppResourceIds.string.base_longitude ) );
        Coordinates coordinates = new Coordinates( lati, longi );
        SunCalculator sc = new SunCalculator( coordinates, BaseCalendarActivity.indiaTimeZone );
        Calendar oNow = CalendarUtils.getCalendarForRegion( context.getString( AppResourceIds.string.default_country ) );
        Calendar rise = sc.getTime( TimeKind.SUNRISE, oNow );
        // Before today's sunrise the date moves back one day, so the lookups and tithis use the
        // previous date, while hour and minute keep the current clock values.
        if ( now.before( rise ) )
            now.add( Calendar.DATE, -1 );
        int date = now.get( Calendar.DAY_OF_MONTH );
        // Next day of month, wrapping to 1 after the last day, e.g. 31 in a 31-day month gives 1;
        // it matches tithi ends that fall after midnight.
        int nextDate = date == now.getActualMaximum( Calendar.DAY_OF_MONTH ) ? 1 : date + 1;
        int hour = now.get( Calendar.HOUR_OF_DAY );
        int minute = now.get( Calendar.MINUTE );
        // With the flag at 0 the tithis come from stored event times, so an empty list leaves
        // nothing to check and the method returns -1.
        int panjikaFlag = PreferenceHelper.getInstance().isPanjikaEnabled( context ) ? 1 : 0;
        CalendarDatabase db = CalendarDatabase.getInstance( context );
        List<Muhurta> list = db.getEventTimes( now.get( Calendar.YEAR ), now.get( Calendar.DAY_OF_YEAR ) );
        if ( panjikaFlag == 0 && list.isEmpty() )
            return -1;
        Tithi currentTithi = null;
        Tithi nextTithi = null;
        if ( panjikaFlag != 0 )
        {
            Almanac info = PanchangFactory.calculatePanchangWith( (Calendar) now.clone(), sc );
            currentTithi = info.getStart();
            nextTithi = info.getEnd();
        }
        else
        {
            List<Tithi> tithis = PanchangFactory.buildTithis( list, (Calendar) now.clone(), sc );
            if ( tithis.isEmpty() )
                return -1;
            currentTithi = tithis.get( 0 );
            if ( tithis.size() > 1 )
                nextTithi = tithis.get( 1 );
        }
        SimpleDateHourMin endTime = currentTithi.getEnd();
        // The index checked is one past the tithi's own index modulo 30: a tithi with index 13
        // maps to 14 and one with index 29 maps to 0.
        int index = (currentTithi.getIndex() + 1) % 30;
        boolean show = (index == 14 || index == 10 || index == 25 || index == 29);
        int notificationId = computeNotificationId( now, index, panjikaFlag );
        int lastNotifiedId = PreferenceHelper.getInstance().getIntPrefOr( context, context.getString( AppResourceIds.string.pref_key_tithinotif_id ), -1 );
        // A match with the saved id means this tithi was already announced, and the method returns
        // without looking at the next tithi.
        if ( show && lastNotifiedId == notificationId )
        {
            return -1;
        }
        int eHour = endTime.getHour();
        // Fires when the end falls on the current date with its minute already past in the current
        // hour, or its hour being the previous hour, or when it falls on the next date and its
        // hour plus one wraps to the current hour. E.g. with an end at 14:20 it fires at 14:35 or
        // 15:05 but not at 16:00, and an end at 23:10 on the next date fires during hour 0.
        if ( show && ( ( endTime.getDate() == date && ( ( eHour == hour && ( endTime.getMinute() - minute < 0 ) ) || eHour + 1 == hour ) )
                || ( endTime.getDate() == nextDate && ( eHour + 1 ) % 24 == hour ) ) )
        {
            showTithiNotification( index, context );
            // Saving the id before returning is what makes the duplicate check skip this tithi on
            // later calls.
            PreferenceHelper.getInstance().putIntPref( context, context.getString( AppResourceIds.string.pref_key_tithinotif_id ), notificationId );
            return index;
        }
        // The second tithi is checked only when the first one is not a chosen one or its end does not
        // fall in the window.
        if ( nextTithi == null )
            return -1;
        // The next tithi goes through the same index mapping, duplicate check and end-time window
        // as the first one.
        index = (nextTithi.getIndex() + 1) % 30;
        show = (index == 14 || index == 10 || index == 25 || index == 29);
        if ( !show )
            return -1;
        notificationId = computeNotificationId( now, index, panjikaFlag );
        lastNotifiedId = PreferenceHelper.getInstance().getIntPrefOr( context, context.getString( AppResourceIds.string.pref_key_tithinotif_id ), -1 );
        if ( lastNotifiedId == notificationId )
        {
            return -1;
        }
        endTime = nextTithi.getEnd();
        eHour = endTime.getHour();
        if ( ( endTime.getDate() == date && ( ( eHour == hour && ( endTime.getMinute() - minute < 0 ) ) || eHour + 1 == hour ) )
                || ( endTime.getDate() == nextDate && ( eHour + 1 ) % 24 == hour ) )
        {
            showTithiNotification( index, context );
            PreferenceHelper.getInstance().putIntPref( context, context.getString( AppResourceIds.string.pref_key_tithinotif_id ), notificationId );
            return index;
        }
        return -1;
    }
}
