/*
 * Shows a list of time zones with favorites first, redraws the visible rows every minute, and may
 * show an interstitial ad on the way out. onCreate starts loadZones, which parses the zones string
 * array on a background thread and reads each zone's favorite flag from preferences. Its result
 * goes to addZones and then showZones, which installs the adapter and registers a time-tick
 * receiver that drives refreshVisibleZones. Back and Up both wait 200 ms and then call
 * showInterstitialOrFinish, which shows an ad at most once every three minutes; onDestroy
 * unregisters the receiver.
 */
package com.talmelio.v2.basecal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.basecal.R;
import com.talmelio.basecal.a.AdTestDevices;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.ads.AdEventListener;
import com.talmelio.v2.basecal.ads.AdIdProvider;
import com.talmelio.v2.basecal.ads.AdMediator;
import com.talmelio.v2.basecal.ads.AdSource;
import com.talmelio.v2.basecal.calendar.ZoneAdapter;
import com.talmelio.v2.help.database.model.ZoneData;

import java.util.ArrayList;
import java.util.List;

public class PlaceTimeActivity extends BaseCalendarActivity implements ZoneAdapter.OnZoneListener, AdIdProvider {
    private Toolbar toolbar;
    private RecyclerView zoneList;
    private List<ZoneData> zones;
    /**
     * Set by addZones to the number of favorites at the front of the loaded list, capped at five.
     */
    private int favoriteCount;
    /**
     * Created only for non-premium users in loadAd; it stays null otherwise, so
     * showInterstitialOrFinish checks it before use.
     */
    private AdSource interstitialAd;
    /**
     * Stays null until showZones runs, so onDestroy unregisters it only if loading finished first.
     */
    private BroadcastReceiver timeTickReceiver;
    /**
     * Created with the activity on the main thread, so every delayed runnable posted here runs on
     * the UI thread.
     */
    private Handler handler = new Handler();

    public PlaceTimeActivity() {
        // Stays empty until addZones appends the loader's result; the same list object is later
        // handed to the adapter.
        zones = new ArrayList<>();
    }

    @Override
    public void applyTheme(int themeId) {

    }

    @Override
    protected void onVerificationFailed() {

    }

    @Override
    protected void onConfigReady() {

    }

    @Override
    public void onThemeChanging() {

    }

    @Override
    public void onBackPressed() {
        // super is not called; the activity finishes later through showInterstitialOrFinish.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialOrFinish();
            }
        }, 200L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // The theme must be set before setContentView so the layout inflates with it.
        setTheme(getCurrentThemeId());

        setContentView(R.layout.activity_place_time);
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        setTitle("");

        toolbar.setTitle(R.string.time_for_zones);
        zoneList = findViewById(R.id.zone_list);
        zoneList.setLayoutManager(new LinearLayoutManager(this));

        // This returns at once; the progress view stays visible until showZones hides it.
        loadZones();

        // Premium users load no ad, so interstitialAd stays null and leaving finishes directly.
        if (!isPremiumActive()) {
            loadAd();
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("DATE_UTIL_TIMEZONE", null);
    }

    @Override
    protected void onDestroy() {
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        super.onDestroy();
    }

    /**
     * Index 0 always resolves to fb_utility_intr. Index 1 and every higher index depend on
     * sharePersonalEnabled and fall back to utility_int_id when it is false; for example, index 2
     * with sharing on gives mps_dasy.
     */
    @Override
    public String getAdUnitId(int adIndex) {
        int resId;
        switch (adIndex) {
            case 0:
                resId = R.string.fb_utility_intr;
                break;
            case 1:
                if (sharePersonalEnabled) {
                    resId = R.string.mps_sad;
                } else {
                    resId = R.string.utility_int_id;
                }
                break;
            default:
                if (sharePersonalEnabled) {
                    resId = R.string.mps_dasy;
                } else {
                    resId = R.string.utility_int_id;
                }
        }
        return getString(resId);
    }

    @Override
    public void toggleFavorite(String favoriteKey) {
        // Flips the stored flag, so a missing key becomes true. loadZones reads favorites under
        // keys of the form id + "_" + name, and the in-memory list is not reordered until the next
        // load.
        boolean value = !PreferenceHelper.getInstance().getBoolPref(this, favoriteKey);
        PreferenceHelper.getInstance().putBooleanPref(this, favoriteKey, value);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialOrFinish();
                }
            }, 200L);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshVisibleZones() {
        // Only runs once zones are loaded. The loop visits the visible positions, first to last, and
        // does nothing when the first is greater than the last.
        if (zones != null && !zones.isEmpty()) {
            // The cast holds because onCreate installs a LinearLayoutManager.
            LinearLayoutManager manager = (LinearLayoutManager) zoneList.getLayoutManager();
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            while (first <= last) {
                // Rebinds each visible row so the adapter can redraw its time without rebuilding
                // the whole list.
                zoneList.getAdapter().notifyItemChanged(first);
                first++;
            }
        }
    }

    private void finishWithTransition() {
        finish();
        // Called after finish() so the fade animations apply to the exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void showInterstitialOrFinish() {
        // Holds the wall-clock time in milliseconds at which an interstitial was last shown.
        long lastAdTime = PreferenceHelper.getInstance().getLongPref(this, getString(R.string.utility_interstitial_time));
        long currentTime = System.currentTimeMillis();

        // The window is 3 * 60 * 1000 = 180000 ms. For example, an ad shown at 10:00:00 and a back
        // press at 10:02:30 give 150000, which is under the limit, so the activity finishes
        // without an ad.
        if (currentTime - lastAdTime < 3 * 60 * 1000) {
            finishWithTransition();
        } else if (interstitialAd != null && interstitialAd.isReady()) {
            // Only closing the ad matters here; after it closes, finishing waits 300 ms.
            interstitialAd.setListener(new AdEventListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailed(int errorCode) {

                }

                @Override
                public void onAdClosed() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishWithTransition();
                        }
                    }, 300L);
                }
            });
            // The mask covers the screen during the 400 ms wait before the ad appears; layouts
            // without it skip this step.
            View adMask = findViewById(R.id.ad_mask);
            if (adMask != null) {
                adMask.bringToFront();
                adMask.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timestamp is written just before show(), so the three-minute window
                    // counts from when the ad is displayed.
                    PreferenceHelper.getInstance().putLongPref(PlaceTimeActivity.this, getString(R.string.utility_interstitial_time), System.currentTimeMillis());
                    interstitialAd.show();
                }
            }, 400L);
        } else {
            finishWithTransition();
        }
    }

    private void loadAd() {
        if (interstitialAd == null) {
            // The mediation strategy comes from remote config as a long and is narrowed to int.
            interstitialAd = new AdMediator(this, this, (int) remoteConfig.getLong("full_mediation_strategy"));
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdTestDevices.addTestDevices(builder);
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Does nothing once the activity is finishing, so a closing screen gets no adapter or
     * receiver.
     */
    private void addZones(List<ZoneData> tempZones) {
        if (!isFinishing()) {
            // Counts the leading favorites, at most five.
            int count = 0;
            // Favorites are at the front because of the ordering in loadZones.
            while (tempZones.get(count).isFavorite() && count < 5) {
                count++;
            }
            favoriteCount = count;
            zones.addAll(tempZones);

            showZones();
        }
    }

    private void loadZones() {

        final com.google.gson.Gson gson = new com.google.gson.Gson();
        final String[] zoneStrings = getResources().getStringArray(R.array.zones);

        // Parsing and preference reads run off the main thread; onPostExecute delivers the result
        // back on the main thread.
        new AsyncTask<String, Void, List<ZoneData>>() {
            @Override
            protected List<ZoneData> doInBackground(String... params) {
                List<ZoneData> tempFavs = new ArrayList<>();
                List<ZoneData> others = new ArrayList<>();
                for (String zoneStr : zoneStrings) {
                    ZoneData zoneData = gson.fromJson(zoneStr, ZoneData.class);
                    boolean isFav = PreferenceHelper.getInstance().getBoolPref(PlaceTimeActivity.this, zoneData.getId() + "_" + zoneData.getNm());
                    if (isFav) {
                        // Only favorites are flagged here; other zones keep the value Gson parsed.
                        zoneData.setFavorite(isFav);
                        tempFavs.add(zoneData);
                    } else {
                        others.add(zoneData);
                    }
                }
                // The result keeps array order within each group. For example, entries A, B, C
                // with only C a favorite come back as C, A, B.
                tempFavs.addAll(others);
                return tempFavs;
            }

            @Override
            protected void onPostExecute(List<ZoneData> tempZones) {
                addZones(tempZones);
            }
        }.execute("");
    }

    private void showZones() {

        findViewById(R.id.progress).setVisibility(View.GONE);

        // The adapter shares the zones list and calls back into this activity as its listener.
        final ZoneAdapter adapter = new ZoneAdapter(zones, this);
        zoneList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshVisibleZones();
            }
        };
        // ACTION_TIME_TICK is sent once a minute and can only be received through a receiver
        // registered in code.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }
}
