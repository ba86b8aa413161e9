/*
 * Shows a weather forecast, grouped by day, for coordinates passed in the launching intent.
 * onCreate binds the list, retry button and progress bar. Each onStart calls fetchForecast, which
 * reads the intent extras, sets the title and asks WeatherFetcher for the forecast. On success the
 * callback passes the result to showForecast, which groups items into days with assignDayIds
 * before building a ForecastAdapter. On error it reveals the retry button, which runs the same
 * fetch again.
 */
package com.talmelio.basecal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.basecal.ui.calendar.ForecastAdapter;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.model.ForecastItem;
import com.talmelio.calendarcommonhelper.model.ForecastWrapper;
import com.talmelio.v2.basecal.activity.BaseCalendarActivity;
import com.talmelio.weather.WeatherFetcher;
import com.talmelio.weather.callback.WeatherCallback;

import java.util.Calendar;
import java.util.List;

/**
 * Activity for the forecast details. Uses RecyclerView API to show the result.
 */
public class WeatherDetailActivity extends BaseCalendarActivity {

    /**
     * Bound in onCreate, then shown or hidden by fetchForecast and its callbacks.
     */
    private RecyclerView forecastRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter forecastAdapter;
    private AppCompatButton retryButton;
    private ProgressBar progressBar;

    /**
     * Show forecast on the screen
     * @param isCityBased Weather is city based or location based
     */
    private void showForecast(ForecastWrapper wrapper, boolean isCityBased) {
        // Day ids and first-item flags are written into the items before the adapter is built, so
        // the adapter sees them.
        assignDayIds(wrapper, isCityBased);
        forecastAdapter = new ForecastAdapter(wrapper, isCityBased);
        forecastRecyclerView.setAdapter(forecastAdapter);
    }

    /**
     * Walks the items in list order and starts a new day id whenever the day of month differs from
     * the previous item's. curDayOfMonth starts at 0, which no date has, so the first item always
     * opens day 1. For example, items at 21:00 on the 5th and at 00:00 and 03:00 on the 6th get
     * ids 1, 2, 2, and the first two are flagged as first items.
     */
    private void assignDayIds(ForecastWrapper wrapper, boolean isCityBased) {

        List<ForecastItem> forecastList = wrapper.getData().getList();

        int curDayOfMonth = 0;
        int curDayId = 0;
        Calendar cal;
        for (int i = 0; i < forecastList.size(); i++) {
            ForecastItem item = forecastList.get(i);
            // City forecasts use the calendar for the default_country region, and location
            // forecasts use the device default. Which day an item falls on therefore depends on
            // this choice.
            if (isCityBased) {
                cal = CalendarUtils.getCalendarForRegion(getString(R.string.default_country));
            } else {
                cal = Calendar.getInstance();
            }
            // The item time is scaled by 1000 to milliseconds. The L makes the product a long.
            cal.setTimeInMillis(item.getTime() * 1000L);
            if (cal.get(Calendar.DAY_OF_MONTH) != curDayOfMonth) {
                curDayId++;
                item.setFirstItem(true);
            }
            item.setDayId(curDayId);
            curDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Fetch forecast from weather service
     */
    private void fetchForecast() {

        // Resets the views so that a retry shows the spinner in place of the button.
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // A missing extra yields 10000, which lies outside every real latitude and longitude, so
        // missing either value closes the screen.
        final float lat = intent.getFloatExtra("com.talmelio.basecal.WEATER_LAT", 10000.0F);
        final float lon = intent.getFloatExtra("com.talmelio.basecal.WEATER_LON", 10000.0F);

        if (lat == 10000.0F || lon == 10000.0F) {
            finish();
            return;
        }

        // This flag picks the title text and the calendar that assignDayIds uses to group days.
        final boolean cityBased = intent.getBooleanExtra("com.talmelio.basecal.WEATER_CITY_BASED", false);

        if (cityBased) {
            String city = intent.getStringExtra("com.talmelio.basecal.WEATER_CITY");
            if (!TextUtils.isEmpty(city)) {
                getSupportActionBar().setTitle(getString(R.string.forecast_details) + " (" + city + ")");
            }
        } else {
            getSupportActionBar().setTitle(getString(R.string.forecast_details)
                    + " (" + getString(R.string.location_based) + ")");
        }

        WeatherFetcher.getInstance().fetchForecast(this, lat, lon,
                getString(R.string.weather_web), getString(R.string.lang_key),
                new WeatherCallback<ForecastWrapper>() {
                    @Override
                    public void onSuccess(ForecastWrapper response) {
                        // A null response only hides the spinner and leaves the list as it was.
                        if (response != null) {
                            showForecast(response, cityBased);
                            retryButton.setVisibility(View.GONE);
                            forecastRecyclerView.setVisibility(View.VISIBLE);
                        }

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception ex, int status) {
                        retryButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        forecastRecyclerView.setVisibility(View.GONE);
                        // Every error shows the retry button, but only status 6 adds the
                        // no-internet toast.
                        if (status == 6) {
                            Toast.makeText(WeatherDetailActivity.this,
                                    getString(R.string.msg_no_internet_2), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onThemeChanging() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme comes before setContentView so the inflated views use the current theme.
        setTheme(getCurrentThemeId());
        setContentView(R.layout.activity_weather_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.forecast_details));

        // Forecast - Attach custom animations on create callback.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // These views must be bound here because onStart calls fetchForecast, which uses them.
        forecastRecyclerView = findViewById(R.id.forecast_recycler_view);
        // Improves performance because we know that the change in contents
        // does not affect the layout size of the RecyclerView.
        forecastRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        forecastRecyclerView.setLayoutManager(layoutManager);

        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole fetch, including reading the intent and setting the
                // title.
                fetchForecast();
            }
        });
        progressBar = findViewById(R.id.progress);

        FirebaseAnalytics.getInstance(this).logEvent("WEATHER_DETAILS_SEEN", new Bundle());
    }

    @Override
    protected void onVerificationFailed() {

    }

    @Override
    protected void onConfigReady() {

    }

    @Override
    public void applyTheme(int themeId) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button behaves like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so returning to the screen fetches the forecast again.
        fetchForecast();
    }
}
