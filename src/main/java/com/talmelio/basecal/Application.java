package com.talmelio.basecal;

import android.support.v7.app.e;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.h;
import com.talmelio.v2.help.database.CalendarDatabase;

public class Application extends android.support.e.b {
    /**
     * Cells are loaded only when getInstance returns a database. Otherwise the user sees a toast
     * and getDatabase keeps returning null.
     */
    private void initDatabase() {
        database = CalendarDatabase.getInstance(this);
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

        e.a(true);
        initDatabase();
        h.a(Application.this, getString(AppResourceIds.string.mob_ap_id));
        // All five topic subscriptions share one try block. An exception on one skips every later
        // subscription and is only logged.
        try {
            com.google.firebase.messaging.a_2.a().a(getString(AppResourceIds.string.topic_tithi));
            com.google.firebase.messaging.a_2.a().a(getString(AppResourceIds.string.topic_daily_event));
            com.google.firebase.messaging.a_2.a().a(getString(AppResourceIds.string.topic_app_update));
            com.google.firebase.messaging.a_2.a().a(getString(AppResourceIds.string.topic_db_update));
            com.google.firebase.messaging.a_2.a().a(getString(AppResourceIds.string.topic_db_update_premium));
        } catch (Exception e) {
            Log.e("ERR", e.getMessage());
        }
    }
}
