/*
 * Keeps the clock widgets of both sizes current. onStartCommand checks for widget ids, redraws the
 * widgets once and registers timeChangeReceiver for the per-minute tick and for clock changes.
 * Each broadcast then redraws every CalTimeWidget and CalTimeWidgetOneXFour instance on a new
 * thread, and onDestroy unregisters the receiver.
 */
package com.talmelio.v2.basecal.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.crashlytics.android.Crashlytics;
import com.talmelio.basecal.CalTimeWidget;
import com.talmelio.basecal.CalTimeWidgetOneXFour;

/**
 * A service that refreshes the clock widgets on every time tick.
 * It stops itself when no clock widget is active.
 */
public class TimeWidgetService extends Service {

    /**
     * Broadcasts registered without a handler arrive on the main thread, so the redraw is moved to
     * a fresh thread for each broadcast.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    refreshWidgets();
                }
            });
        }
    };

    /**
     * ACTION_TIME_TICK reaches only receivers registered in code, so the ticks stop when this
     * service goes away; registration failures are ignored silently.
     */
    private void registerTimeReceiver() {
        try {
            IntentFilter f = new IntentFilter();
            f.addAction(Intent.ACTION_TIME_TICK);
            f.addAction(Intent.ACTION_TIME_CHANGED);
            this.registerReceiver(timeChangeReceiver, f);
        } catch (Exception e) {
        }
    }

    private void runInBackground(Runnable runnable) {
        Thread th = new Thread(runnable);
        th.start();
    }

    private void unregisterTimeReceiver() {
        try {
            this.unregisterReceiver(timeChangeReceiver);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void refreshWidgets() {
        try {
            AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(this);
            int[] ids = appWidgetMgr.getAppWidgetIds(new ComponentName(this,
                    CalTimeWidget.class));
            for (int id : ids) {
                CalTimeWidget.updateWidget(this, appWidgetMgr, id);
            }
            int[] ids2 = appWidgetMgr.getAppWidgetIds(new ComponentName(this,
                    CalTimeWidgetOneXFour.class));
            for (int id : ids2) {
                CalTimeWidgetOneXFour.updateWidget(this, appWidgetMgr, id);
            }
            // Checked after both loops, so when no widget of either kind remains, stopSelf is
            // called from the refreshing thread.
            if (ids.length == 0 && ids2.length == 0) {
                // no active widget! stop the service.
                stopSelf();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering here means no further tick reaches a destroyed service; a failure, such as
        // a receiver that was never registered, is logged.
        unregisterTimeReceiver();
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(this);
            int[] ids = appWidgetMgr.getAppWidgetIds(new ComponentName(this,
                    CalTimeWidget.class));
            int[] ids2 = appWidgetMgr.getAppWidgetIds(new ComponentName(this,
                    CalTimeWidgetOneXFour.class));
            // stopSelf does not return from this method, so the refresh and registration below
            // still run.
            if (ids.length == 0 && ids2.length == 0) {
                // no active widget! stop the service.
                stopSelf();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        refreshWidgets();
        registerTimeReceiver();

        // If we get killed, after returning from here, restart
        return START_STICKY;

    }

}
