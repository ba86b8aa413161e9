/*
 * Sets up process-wide services when the app starts. It opens the calendar database and loads its
 * cells, initializes mobile ads, then subscribes to five Firebase messaging topics. The database
 * is kept in a field that other code reads through getDatabase, which returns null when no
 * instance could be obtained.
 */
package com.talmelio.basecal;

import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talmelio.v2.help.database.CalendarDatabase;

public class Application extends android.support.multidex.MultiDexApplication {
    private void initDatabase() {
        database = CalendarDatabase.getInstance(this);
        // A null instance means storage could not be opened. The user sees a long toast and the
        // field stays null.
        if (null != database) {
            database.loadCells();
        } else {
            Toast.makeText(this, AppResourceIds.string.init_storage_error, Toast.LENGTH_LONG).show();
        }
    }

    private CalendarDatabase database;

    public CalendarDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Runs before ads and messaging, so the database field is set as early in onCreate as
        // possible.
        initDatabase();
        MobileAds.initialize(Application.this, getString(AppResourceIds.string.mob_ap_id));
        // An exception from any topic subscription is only logged, so app startup carries on.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(AppResourceIds.string.topic_tithi));
            FirebaseMessaging.getInstance().subscribeToTopic(getString(AppResourceIds.string.topic_daily_event));
            FirebaseMessaging.getInstance().subscribeToTopic(getString(AppResourceIds.string.topic_app_update));
            FirebaseMessaging.getInstance().subscribeToTopic(getString(AppResourceIds.string.topic_db_update));
            FirebaseMessaging.getInstance().subscribeToTopic(getString(AppResourceIds.string.topic_db_update_premium));
        } catch (Exception e) {
            Log.e("ERR", e.getMessage());
        }
    }
}
