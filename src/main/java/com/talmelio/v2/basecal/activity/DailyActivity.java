/*
 * Shows one chosen Gregorian day: a background task reads day, month and year from the launching
 * intent, then the screen fills the toolbar title, weekday, secondary date and era line. Later
 * steps add the tithi, nakshatra and rashi cards, an optional Hijri card, event cards and a pager
 * of sunrise views for preset cities. A Google API client supplies the last known location, which
 * either adds a sunrise view for the device position or reveals a location or permission button.
 * Premium CALIND builds also fetch weather for the saved city and for the device location. Back
 * and up both go through checkAdThenFinish, which may show an interstitial over a blurred snapshot
 * before finishing. The order matters: onCreate binds views and opens the database before
 * startLoading, and populateViews must run before any location callback uses the panels it finds.
 */
package com.talmelio.v2.basecal.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.basecal.Application;
import com.talmelio.basecal.R;
import com.talmelio.basecal.WeatherDetailActivity;
import com.talmelio.basecal.a.AdTestDevices;
import com.talmelio.basecal.browser.CustomTabPackages;
import com.talmelio.basecal.c.TextListener;
import com.talmelio.basecal.c.ValueSink;
import com.talmelio.basecal.c.VisibilityListener;
import com.talmelio.basecal.ui.calendar.custom.DailyWeatherView;
import com.talmelio.blur.StackBlur;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar2.BengaliCalendar;
import com.talmelio.calendar2.HijriCalendar;
import com.talmelio.calendar2.PanchangFactory;
import com.talmelio.calendar.panchang.Almanac;
import com.talmelio.calendar.panchang.Muhurta;
import com.talmelio.calendar.panchang.SimpleDateHourMin;
import com.talmelio.calendar.panchang.Tithi;
import com.talmelio.calendar.panchang.Triplet;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.DisplayUtils;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.calendarcommonhelper.model.WeatherData;
import com.talmelio.geo.solar.calc.SunCalculator;
import com.talmelio.geo.Coordinates;
import com.talmelio.ids.ResourceIds;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.calendar2.DateCodec;
import com.talmelio.v2.basecal.ads.AdEventListener;
import com.talmelio.v2.basecal.ads.AdIdProvider;
import com.talmelio.v2.basecal.ads.AdMediator;
import com.talmelio.v2.basecal.ads.AdSource;
import com.talmelio.v2.basecal.listener.CalendarListener;
import com.talmelio.v2.basecal.listener.ViewActionListener;
import com.talmelio.v2.basecal.model.CalendarDisplay;
import com.talmelio.v2.basecal.widget.DailySingleEvent;
import com.talmelio.v2.basecal.widget.SunriseSunsetView;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.model.CalMeta;
import com.talmelio.weather.WeatherFetcher;
import com.talmelio.weather.callback.WeatherCallback;
import com.talmelio.widgets.FontManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity is its own location client callback, date-picker listener, event-card listener
 * (onItemClick) and ad unit provider, so the helpers it creates all report back into the methods
 * below.
 */
public class DailyActivity extends NativeAdActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, TextListener,
        AdIdProvider, CalendarListener, ViewActionListener {

    static {
        // Runs once, when the class loads and before any layout of this screen is inflated. It
        // lets AppCompat views load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Date dialog whose selectable range comes from the bundle arguments. It reports the picked
     * date once to the listener set through setListener.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private CalendarListener listener;
        /**
         * Both bounds stay 0 when the fragment has no arguments. Both limits then sit at the epoch
         * instant.
         */
        private long maxDate = 0;
        private long minDate = 0;

        public DatePickerFragment() {
        }

        /**
         * The bounds go into the arguments bundle, so they survive when the fragment manager
         * recreates the fragment. The listener is not in the bundle, so a recreated fragment has a
         * null listener and onDateSet does nothing.
         */
        public static DatePickerFragment newInstance(long maxDate, long minDate) {
            DatePickerFragment frag = new DatePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("maxDate", maxDate);
            bundle.putLong("minDate", minDate);
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on today's date in the default country's calendar, not on the date
            // this screen shows.
            Calendar c = CalendarUtils
                    .getCalendarForRegion(getString(R.string.default_country));
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                    DatePickerFragment.this, year, month, day);

            // The positive button is handled by the dialog itself, and that handling reports the
            // picker's current values to onDateSet.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.ok_asm), dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel_asm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DatePickerFragment.this.dismiss();
                        }
                    });

            // These limits are read from the fields that onCreate filled. onCreate runs before
            // onCreateDialog, so the bundle values are already in place here.
            dialog.getDatePicker().setMaxDate(maxDate);
            dialog.getDatePicker().setMinDate(minDate);

            return dialog;
        }

        public void setListener(CalendarListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments, the field keeps its current value (0).
            this.maxDate = (getArguments() != null) ? getArguments().getLong("maxDate")
                    : maxDate;
            this.minDate = (getArguments() != null) ? getArguments().getLong("minDate")
                    : minDate;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The India calendar is used here, while onCreateDialog used the default-country
            // calendar. Calendar.set changes only the date, so the time-of-day fields keep the
            // current time.
            Calendar calendar = CalendarUtils.getIndiaCalendar();

            calendar.set(year, month, day);

            // The listener is cleared after the first call, so any later onDateSet on this
            // fragment starts nothing.
            if (listener != null) {
                listener.onDateChanged(calendar);
                listener = null;
            }
        }
    }

    /**
     * Carries the panchang result from a background task to showDayInfo. almanac must have a
     * non-null start tithi. text is the tithi-end line and may be empty. monthPrefix is put before
     * the tithi name and stays empty unless buildCalendarPanchang finds a month.
     */
    private static class DayInfo {
        Almanac almanac;
        String text;
        boolean fromSunrise;
        String monthPrefix = "";
    }

    /**
     * Builds one page per entry of default_cities. setCalendar must be called before the pager
     * asks for a page, because newInstance reads year and day of year from that calendar.
     */
    public static class CityPagerAdapter extends FragmentPagerAdapter {

        private int pageCount;
        private Calendar calendar;
        /**
         * Passed on to each page. setupCityPager always passes 0.
         */
        private int mode = 0;

        public CityPagerAdapter(int pageCt, int mode, FragmentManager fm) {
            super(fm);
            this.pageCount = pageCt;
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return CityWeatherFragment.newInstance(position, calendar, mode);
        }

        public void setCalendar(Calendar calendar) {
            this.calendar = calendar;
        }
    }

    /**
     * One page of the city pager: a sunrise and sunset view for the preset city at position, for
     * the screen's date.
     */
    public static class CityWeatherFragment extends Fragment {

        private int position;
        private int mode;
        private SunriseSunsetView view;
        private Calendar calendar;

        /**
         * Year and day of year are stored in the arguments so a restored fragment can rebuild its
         * view without the calendar field. The calendar reference is also kept directly for the
         * normal path.
         */
        public static CityWeatherFragment newInstance(int position,
                                                      Calendar calendar, int mode) {
            CityWeatherFragment fragment = new CityWeatherFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("mode", mode);
            args.putInt("year", calendar.get(Calendar.YEAR));
            args.putInt("doy", calendar.get(Calendar.DAY_OF_YEAR));
            fragment.setArguments(args);
            fragment.setCalendar(calendar);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // default_cities is a typed array of string-array resource ids. The chosen array
            // (name, latitude, longitude, as loadCityWeather reads it) is the parameter list for
            // SunriseSunsetView. The typed array is recycled as soon as the id is read.
            TypedArray cities = getResources()
                    .obtainTypedArray(R.array.default_cities);
            int resourceId = cities.getResourceId(position, -1);
            cities.recycle();
            String[] sunriseParams = getResources().getStringArray(resourceId);

            // The view is built from the calendar field while the fragment has one. A fragment
            // that the fragment manager restored has only its arguments.
            if (calendar != null) {
                // The last argument is false for city pages. showSunrise passes true for the
                // device location.
                this.view = new SunriseSunsetView(getContext(), sunriseParams,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.DAY_OF_YEAR), false);
            } else {
                this.view = new SunriseSunsetView(getContext(), sunriseParams,
                        getArguments().getInt("year"),
                        getArguments().getInt("doy"), false);
            }

            return view;
        }

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);

            // Read in onCreate, which runs before onCreateView, so position is set before the
            // cities array is indexed.
            position = (getArguments() != null) ? getArguments().getInt("position") : 0;
            mode = (getArguments() != null) ? getArguments().getInt("mode") : 0;
        }

        public void setCalendar(Calendar calendar) {
            this.calendar = calendar;
        }

    }

    /**
     * Left empty: the location panel keeps whatever it showed until the next connect.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Returns the calendar metadata that onCreate turns into baseYear and that pickDate uses for
     * its year span. CALBD gets a fixed meta (label "x", count 1200) without a database read.
     * Otherwise the label comes from preferences in the local flavor and is empty in the others.
     */
    private CalMeta loadCalMeta() {
        String label = "";
        if ("CALBD".equalsIgnoreCase(getString(R.string.default_app_code))) {
            label = "x";
            return new CalMeta(label, 1200);
        }
        if (localFlavor) {
            label = PreferenceHelper.getInstance().getPanjikaLabel(this);
        }

        return eventDatabase.loadMeta(label);

    }

    /**
     * Parses the intent off the main thread and fills the screen on the main thread. It runs from
     * onCreate and again from the refresh menu item, so every step in onPostExecute must tolerate
     * a second run.
     */
    private void startLoading() {
        new AsyncTask<Integer, Integer, Void>() {

            @Override
            protected Void doInBackground(Integer... arg0) {
                calendar = createCalendarFromIntent();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Finishes when the intent had no usable date. The next check returns even while
                // the activity is already finishing, so nothing below reads a null calendar.
                if (!isFinishing() && calendar == null) {
                    finish();
                }
                if (calendar == null) {
                    return;
                }

                populateViews();

                // Normally built in onCreate, so this only covers a missing client. connect()
                // leads to onConnected, which needs the location panels that populateViews just
                // found.
                if (apiClient == null) {
                    apiClient = new GoogleApiClient.Builder(
                            DailyActivity.this).addConnectionCallbacks(DailyActivity.this)
                                    .addOnConnectionFailedListener(DailyActivity.this)
                                    .addApi(LocationServices.API)
                                    .build();
                }

                apiClient.connect();
                // Must follow populateViews, because setupCityPager (called there) assigns
                // cityPager and loads cityIndex.
                selectCityTab();
            }
        }.execute(Integer.MIN_VALUE);
    }

    /**
     * Fills every part of the screen that depends on the parsed date and starts the panchang,
     * Hijri, event and ad loading. It expects createCalendarFromIntent to have set calendar,
     * panchang and fullDateLabel.
     */
    private void populateViews() {
        if (calendar == null) {
            this.finish();
        }
        TextView dayTitle = this.toolbar.findViewById(R.id.day_title);
        // CALODI shows the Gregorian label built from the intent. The other codes show panchang
        // day, alternate month name and lunar year.
        if ("CALODI"
                .equalsIgnoreCase(getString(R.string.default_app_code))) {
            dayTitle.setText(this.fullDateLabel);
        } else {
            dayTitle.setText(panchang.getDayText() + " " + panchang.getAltMonthName() + " " + panchang.getLunarYearText());
        }

        // 666 is both the default and the value restartWithDate sends. checkAdThenFinish compares
        // against it to decide whether a missing ad finishes at once.
        startMode = getIntent()
                .getIntExtra("com.talmelio.basecal.v2.date.startmode", 666);

        String[] dayOfWeek = getResources()
                .getStringArray(R.array.day_name_full);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes a
        // Sunday-first array. For example, Wednesday is 4 and gives index 3.
        String day = dayOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1];

        barText.setText(day);
        String secondaryDate = "";
        // The local flavor builds the secondary date from the panchang. Other flavors take the
        // text the caller put in EXTRA_SECONDARY_DATE.
        if (localFlavor) {
            secondaryDate = panchang.getDayOfMonthText() + " "
                    + panchang.getEnglishMonthName() + " "
                    + panchang.getYearText();
        } else {
            secondaryDate = this.getIntent().getStringExtra("EXTRA_SECONDARY_DATE");
        }

        engDateText.setText(secondaryDate);
        // The era line comes from the intent for CALODI. For other codes it is built only when
        // shakabdaEnabled. In every other case obdoText keeps its layout visibility.
        if ("CALODI"
                .equalsIgnoreCase(getString(R.string.default_app_code))) {
            String obdo = this.getIntent().getStringExtra("EXTRA_OBDO");
            obdoText.setText(obdo);
            obdoText.setVisibility(View.VISIBLE);
        } else  if (shakabdaEnabled) {
            String obdoNew = panchang.getLunarYearText() + " " + getString(R.string.vaskarabda) + " ,"
                    + panchang.getEraYearText() + " " + getString(
                            R.string.shakabda);
            obdoText.setText(obdoNew);
            obdoText.setVisibility(View.VISIBLE);
        }

        // Creates a fresh adapter and restores cityIndex from preferences before the tabs are
        // linked in selectCityTab.
        setupCityPager();

        // These panels are found here, not in bindViews. Location callbacks therefore must not run
        // before populateViews. The progress is found once: showSunrise takes it out of the flipper.
        if (locationProgressView == null) locationProgressView = findViewById(R.id.location_progress);
        locationButtonPanel = findViewById(R.id.location_btn_p);
        locationPermButtonPanel = findViewById(R.id.location_perm_btn_p);

        // The get button schedules a delayed reconnect and the permission button asks for location
        // permission. Both use the progress view and panels found just above.
        locationGetButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        startLocationFetch(arg0);
                    }
                });

        locationPermButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        requestLocationPermission(arg0);
                    }
                });

        // Holds the device-location sunrise view. showSunrise replaces its children each time a
        // location arrives.
        this.sunriseFlipper = findViewById(R.id.local_sunrise_flipper);

        // Computes the panchang and the Hijri date off the main thread. The fields of the task
        // carry the results to onPostExecute.
        new AsyncTask<Integer, Integer, Void>() {

            DayInfo dayInfo = null;
            Triplet hijriDate = null;

            @Override
            protected Void doInBackground(Integer... arg0) {
                // With panjika enabled, the tithi comes from sunrise almanacs for today and
                // tomorrow (drik in the local flavor). Otherwise it comes from the muhurta times
                // stored in the database.
                dayInfo = PreferenceHelper.getInstance().isPanjikaEnabled(
                        DailyActivity.this) ? buildCalendarPanchang()
                                : buildLocalPanchang();
                // hijri date
                if ("CALBD".equalsIgnoreCase(getString(R.string.default_app_code))) {
                    // The Hijri date needs a per-year timeline string stored in preferences under
                    // yearKey. Clones are passed so these helpers cannot move the shared calendar
                    // field.
                    String yearKey = HijriCalendar.getInstance().getYearKey((Calendar) calendar.clone());
                    String timelineStr = PreferenceHelper.getInstance().getStringPref(
                            DailyActivity.this, yearKey);
                    hijriDate = HijriCalendar.getInstance().getHijriDate((Calendar) calendar.clone(), timelineStr);
                }
                return null;
            }

            public void onPostExecute(Void result) {

                // Day info is skipped once the activity is finishing. The Hijri card is shown
                // whenever a date was computed.
                if (dayInfo != null && !isFinishing()) {

                    showDayInfo(dayInfo);
                }
                if (hijriDate != null) {

                    showHijriDate(hijriDate);
                }
            };
        }.execute(Integer.MIN_VALUE);

        // Premium CALIND builds viewing today's date get weather for the saved city, and the
        // request is logged to analytics.
        if ("CALIND".equalsIgnoreCase(getString(R.string.default_app_code))
                && this.isPremium()
                && CalendarCalculator.isDefaultCountryToday(this, (Calendar) calendar.clone())) {
            applyCurrentCity();
            FirebaseAnalytics.getInstance(this)
                    .logEvent("WEATHER_CITY_PREM",
                            new Bundle());
        }

        loadEvents();

        // Non-premium users may see a crossword promotion, but only when remote config enables it
        // and that package is not installed. Tapping it opens the store page, logs the click and
        // closes this screen. The interstitial is then preloaded, and a failing native ad is
        // swallowed so the rest of the screen still works.
        if (!isPremium()) {
            if (remoteConfig
                    .getBoolean(getString(R.string.remote_crossword_promotion))) {
                final String crosswordPackage = getString(R.string.pkg_crossword);
                boolean installed = DisplayUtils.getInstance()
                        .isPackageInstalled(crosswordPackage,
                                this.getPackageManager());
                if (!installed) {
                    View adView = findViewById(R.id.crossword_ad);
                    adView.setVisibility(View.VISIBLE);
                    adView.findViewById(R.id.ad_action).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisplayUtils.getInstance().openPlayStore
                            (DailyActivity.this,
                                    crosswordPackage);
                            analytics.logEvent("CROSS_AD_CLICK", null);
                            finish();
                        }
                    });
                }
            }

            loadAd();
            try {
                this.loadNativeAd();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Must run before applyTypefaces and populateViews, which use these views without null checks.
     * It also loads specialEventTypes, which showEvents hands to every event card.
     */
    private void bindViews() {
        tithiNameTitle = findViewById(R.id.tithi_name_title);
        tithiTimeText = findViewById(R.id.tithi_time_text);
        tithiNameText = findViewById(R.id.tithi_name_text);
        nakshatraNameTitle = findViewById(R.id.naksh_name_title);
        nakshatraNameText = findViewById(R.id.naksh_name_text);
        rashiNameTitle = findViewById(R.id.rashi_name_title);
        rashiNameText = findViewById(R.id.rashi_name_text);
        citySunTitle = findViewById(R.id.city_sun_title);
        locationSunTitle = findViewById(R.id.location_sun_title);
        locationUnavailableTitle = findViewById(R.id.location_unavl_title);
        locationPermUnavailableTitle = findViewById(R.id.location_prmn_unavl_title);
        locationGetButton = findViewById(R.id.btn_location_get);
        locationPermButton = findViewById(R.id.btn_location_perm);
        this.dailyItemsLayout = findViewById(R.id.daily_items);
        this.specialEventTypes = this.getResources().getStringArray(R.array.special_event_type);
        engDateText = findViewById(R.id.eng_date);
        barText = findViewById(R.id.bar_text);
        obdoText = findViewById(R.id.obdo_text);
        dateTitle = findViewById(R.id.date_title);
    }

    /**
     * Uses the saved pager index (default 0), not the page currently shown.
     */
    private void applyCurrentCity() {

        int cityIndex = PreferenceHelper.getInstance()
                .getIntPrefOr(DailyActivity.this,
                        "CURR_CITY_SUNRISE_INDEX", 0);

        loadCityWeather(cityIndex);
    }

    /**
     * The card is inflated once and appended to the end of dailyItemsLayout. It reuses the
     * LayoutParams object of card_eng_date so its width and margins match. Later calls only make
     * it visible and hide the location weather card, so at most one of the two shows.
     */
    private void showLocationUnavailable() {
        if (locationUnavailableView == null) {
            locationUnavailableView = LayoutInflater.from(this)
                    .inflate(R.layout.daily_weather_location_unavailable, null);
            View next = findViewById(R.id.card_eng_date);

            if (next != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) next
                        .getLayoutParams();
                locationUnavailableView.setLayoutParams(layoutParams);
            }
            CardView card = (CardView) locationUnavailableView;
            card.setRadius(0);
            this.dailyItemsLayout.addView(locationUnavailableView);
        }

        this.locationUnavailableView.setVisibility(View.VISIBLE);

        if (this.locationWeatherView != null) {
            this.locationWeatherView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds four keys for the day: two year-and-month codes and two month-only codes, each with
     * the day of month appended. For day 5, the first is code20(year, month) followed by "5". The
     * database returns event ids for any of them, minus event_skip_ids, filtered by the panjika
     * label in the local flavor.
     */
    private void loadEvents() {
        new AsyncTask<Integer, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(Integer... ignore) {
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String code = DateCodec.getInstance().code20(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)) + day;
                String code26 = DateCodec.getInstance().code26(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)) + day;
                String altCode = DateCodec.getInstance().monthCode(calendar.get(Calendar.MONTH))
                        + day;
                String altCode27 = DateCodec.getInstance().monthCode27(calendar.get(Calendar.MONTH))
                        + day;

                String panjikaCode = "";

                if (isLocalFlavorActive()) {
                    panjikaCode = PreferenceHelper.getInstance().getPanjikaLabel(DailyActivity.this);
                }
                return eventDatabase.getDayIds(code, code26, altCode, altCode27,
                        getResources().getStringArray(R.array.event_skip_ids), panjikaCode);
            }

            @Override
            public void onPostExecute(List<String> monthEvents) {
                showEvents(monthEvents);
            };
        }.execute(Integer.MIN_VALUE);
    }

    /**
     * Titles get the bold face and all other texts the regular face. Every view used here is
     * assigned in bindViews.
     */
    private void applyTypefaces() {
        Typeface tf = FontManager.getInstance().getDefaultTypeface(this);
        Typeface tfb = FontManager.getInstance().getBoldTypeface(this);

        locationGetButton.setTypeface(tf);
        locationUnavailableTitle.setTypeface(tf);
        locationPermUnavailableTitle.setTypeface(tf);
        citySunTitle.setTypeface(tfb);
        locationSunTitle.setTypeface(tfb);
        nakshatraNameTitle.setTypeface(tfb);
        rashiNameTitle.setTypeface(tfb);
        tithiNameTitle.setTypeface(tfb);
        tithiTimeText.setTypeface(tf);
        tithiNameText.setTypeface(tf);
        nakshatraNameText.setTypeface(tf);
        rashiNameText.setTypeface(tf);
        engDateText.setTypeface(tf);
        barText.setTypeface(tf);
        obdoText.setTypeface(tf);
        dateTitle.setTypeface(tf);
    }

    private GoogleApiClient apiClient;
    private View locationProgressView;
    private View locationButtonPanel;
    private View locationPermButtonPanel;
    private TextView tithiNameTitle;
    private TextView tithiNameText;
    private TextView tithiTimeText;
    private TextView nakshatraNameText;
    private TextView rashiNameText;
    private TextView nakshatraNameTitle;
    private TextView rashiNameTitle;
    private TextView citySunTitle;
    private TextView locationSunTitle;
    private TextView locationUnavailableTitle;
    private TextView locationPermUnavailableTitle;
    private TextView dateTitle;
    private AppCompatButton locationGetButton;
    private AppCompatButton locationPermButton;
    private Calendar calendar;
    /**
     * The selected city page. It follows page selection, is saved in onStop and is reloaded from
     * preferences by setupCityPager.
     */
    private int cityIndex = 0;
    private LinearLayout dailyItemsLayout;
    /**
     * Created with the activity on the main thread, so every delayed task posted through it runs
     * on the main thread.
     */
    private Handler handler = new Handler();
    private View locationUnavailableView;
    private DailyWeatherView locationWeatherView;
    private DailyWeatherView cityWeatherView;
    private AdSource interstitialAd;
    /**
     * Set when the interstitial closes.
     */
    private boolean adShown = false;
    private CalMeta calMeta;
    /**
     * Start year of the event data. pickDate converts it to a Gregorian year to set the picker's
     * lower bound.
     */
    private int baseYear;
    private CalendarDatabase eventDatabase;
    private int startMode;
    private String[] specialEventTypes;
    /**
     * Child position in dailyItemsLayout where the next "D" event card goes. It starts at 1 so
     * cards come after the first child, and showEvents resets it to 1.
     */
    private int eventInsertIndex = 1;
    /**
     * Built in createCalendarFromIntent from a clone of the parsed date. populateViews reads it on
     * the main thread after that task ends.
     */
    private CalendarDisplay panchang;
    private String fullDateLabel;
    private Menu optionsMenu;
    protected FirebaseAnalytics analytics;
    private TextView engDateText;
    private TextView barText;
    private TextView obdoText;
    private ViewPager cityPager;
    private ViewFlipper sunriseFlipper;
    /**
     * The cards onItemClick added, so the next showEvents can remove exactly those and leave the
     * other cards alone.
     */
    private List<View> eventViews = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Runs on a background thread and, besides returning the date, sets fullDateLabel and
     * panchang. It returns null when the intent is absent or any of the three extras is missing
     * (-1). Month is 0-based as in Calendar, so March (2) directly indexes months_eng_assamese.
     * Calendar.set keeps the current time of day.
     */
    private Calendar createCalendarFromIntent() {
        Calendar calendar = CalendarUtils
                .getCalendarForRegion(getString(R.string.default_country));

        Intent intent = getIntent();

        if (intent != null) {
            int day = intent.getIntExtra("EXTRA_ENG_DATE", -1);
            int month = intent.getIntExtra("EXTRA_ENG_MONTH", -1);
            int year = intent.getIntExtra("EXTRA_ENG_YEAR", -1);

            if (month == -1 || day == -1) {
                return null;
            }

            if (year == -1) {
                return null;
            }

            calendar.set(year, month, day);

            this.fullDateLabel = BengaliDigits.formatInt(day, this)
                    + " "
                    + getResources().getStringArray(
                            R.array.months_eng_assamese)[month]
                    + " "
                    + BengaliDigits.formatInt(year, this);

            this.panchang = new CalendarDisplay(getBaseContext(),
                    (Calendar) calendar.clone());

            return calendar;
        }

        return null;
    }

    /**
     * The page-change listener is attached only while cityPager is still null, so it is attached
     * once per pager. Every call builds a new adapter with the current calendar.
     */
    private void setupCityPager() {
        if (cityPager == null) {
            cityPager = this.findViewById(R.id.sunrise_city_pager);

            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int pos, float arg1, int arg2) {
                    AnalyticsTracker.getInstance().trackEvent(analytics, getString(R.string.default_country) , "LOCATION_SUNRISE_CHECK", "o");
                }

                @Override
                public void onPageSelected(int pos) {
                    cityIndex = pos;
                }
            };
            cityPager.addOnPageChangeListener(listener);
        }

        // Reloaded from preferences on each setup. onStop saves the index first, so the page the
        // user left is restored.
        cityIndex = PreferenceHelper.getInstance()
                .getIntPrefOr(DailyActivity.this,
                        "CURR_CITY_SUNRISE_INDEX", 0);

        TypedArray cities = getResources().obtainTypedArray(
                R.array.default_cities);
        final CityPagerAdapter pagerAdapter = new CityPagerAdapter(
                cities.length(), 0, getSupportFragmentManager());
        cities.recycle();
        pagerAdapter.setCalendar(calendar);
        cityPager.setAdapter(pagerAdapter);

        // Pager height is one third of the screen width plus 15 dp. For example, 1080 px at
        // density 3 gives 360 + 45 = 405 px. The width division is integer division.
        final int height = (int) ((getResources()
                .getDisplayMetrics().widthPixels / 3) + (15 * getResources()
                        .getDisplayMetrics().density));

        cityPager.getLayoutParams().height = height;
    }

    /**
     * Shows the saved page and links the scrollable tabs to the pager. The matching tab is
     * selected again after 100 ms on the main thread, reading cityIndex at that moment.
     */
    private void selectCityTab() {
        cityPager.setCurrentItem(cityIndex);

        final TabLayout tabLayout = DailyActivity.this
                .findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(cityPager, true);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                TabLayout.Tab tab = tabLayout.getTabAt(cityIndex);
                if (tab != null) {
                    tab.select();
                }
            }
        }, 100);
    }

    /**
     * Called when the client is connected but has no last location. It swaps the progress for the
     * retry button. Premium CALIND builds on today's date also show the location-unavailable card.
     */
    private void showLocationButton() {
        this.locationProgressView.setVisibility(View.GONE);
        this.locationButtonPanel.setVisibility(View.VISIBLE);

        if ("CALIND".equalsIgnoreCase(getString(R.string.default_app_code))
                && this.isPremium()
                && CalendarCalculator.isToday((Calendar) calendar.clone())) {
            showLocationUnavailable();
        }
    }

    /**
     * Same as showLocationButton, but shows the permission panel when fine location is not
     * granted.
     */
    private void showPermissionButton() {
        this.locationProgressView.setVisibility(View.GONE);
        this.locationPermButtonPanel.setVisibility(View.VISIBLE);

        if ("CALIND".equalsIgnoreCase(getString(R.string.default_app_code))
                && this.isPremium()
                && CalendarCalculator.isToday((Calendar) calendar.clone())) {
            showLocationUnavailable();
        }
    }

    /**
     * Uses the base coordinates from string resources and India time. Tithis are built only when
     * the database has muhurta times for this year and day of year. The end tithi is set only when
     * exactly two are built. With no stored times the text stays empty and the start comes from
     * calculatePanchang.
     */
    private DayInfo buildLocalPanchang() {
        Double latitude = Double.valueOf(getString(R.string.base_lattitude));
        Double longitude = Double.valueOf(getString(R.string.base_longitude));

        Coordinates c = new Coordinates(latitude, longitude);

        Almanac almanac = PanchangFactory.calculatePanchang((Calendar) calendar
                .clone());
        SunCalculator sun = new SunCalculator(c,
                BaseCalendarActivity.indiaTimeZone);
        String info = "";

        List<Muhurta> muhurtas = eventDatabase.getEventTimes(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.DAY_OF_YEAR));

        if (!muhurtas.isEmpty()) {
            List<Tithi> tithis = PanchangFactory.buildTithis(muhurtas,
                    (Calendar) calendar.clone(), sun);

            String tithiInfo = formatTithiList(tithis);
            almanac.setStart(tithis.get(0));
            if (tithis.size() == 2) {
                almanac.setEnd(tithis.get(1));
            }

            info = tithiInfo + "\n\n("
                    + getString(R.string.panji_surya) + ")";
        }

        DayInfo d = new DayInfo();
        d.fromSunrise = false;
        d.almanac = almanac;
        d.text = info;
        return d;
    }

    /**
     * The local flavor switches to buildDrikPanchang. Otherwise today's and tomorrow's sunrise
     * almanacs produce the end-time text.
     */
    private DayInfo buildCalendarPanchang() {
        if (this.isLocalFlavorActive()) {
            return buildDrikPanchang();
        }

        Double latitude = Double.valueOf(getString(R.string.base_lattitude));
        Double longitude = Double.valueOf(getString(R.string.base_longitude));

        Coordinates c = new Coordinates(latitude, longitude);

        SunCalculator sun = new SunCalculator(c,
                BaseCalendarActivity.indiaTimeZone);
        Almanac today = PanchangFactory.calculatePanchangWith(
                (Calendar) calendar.clone(), sun);
        Calendar tomorrowCal = (Calendar) calendar.clone();
        tomorrowCal.add(Calendar.DATE, 1);

        Almanac tomorrow = PanchangFactory.calculatePanchangWith(tomorrowCal,
                sun);

        String info = describePanchang(today, tomorrow);

        DayInfo d = new DayInfo();
        d.fromSunrise = true;
        d.almanac = today;
        d.text = info;
        // Looks for a string resource named "py" plus the year, for example "py2024". A missing
        // resource (id 0) or a negative month index leaves monthPrefix empty. Otherwise the month
        // from months_real is prefixed to the tithi name.
        String key = "py" + calendar.get(Calendar.YEAR);
        int resId = getResources().getIdentifier(key, "string", getPackageName());
        if (resId != 0) {
            String calTimeline = getString(resId);
            int monthIndex = CalendarCalculator.getInstance().parseMonthIndex((Calendar) calendar.clone(), calTimeline);
            d.monthPrefix = monthIndex < 0 ? "" : (getResources().getStringArray(R.array.months_real)[monthIndex] + " ");
        }
        return d;
    }

    /**
     * Computes the same two sunrise almanacs as buildCalendarPanchang. The stored muhurtas only
     * decide whether any end-time text is shown: with none for this day the text is empty, and the
     * card shows just the tithi name.
     */
    private DayInfo buildDrikPanchang() {
        Double latitude = Double.valueOf(getString(R.string.base_lattitude));
        Double longitude = Double.valueOf(getString(R.string.base_longitude));

        Coordinates c = new Coordinates(latitude, longitude);

        SunCalculator sun = new SunCalculator(c,
                BaseCalendarActivity.indiaTimeZone);

        List<Muhurta> muhurtas = eventDatabase.getEventTimes(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.DAY_OF_YEAR));

        Almanac today = PanchangFactory.calculatePanchangWith(
                (Calendar) calendar.clone(), sun);
        Calendar tomorrowCal = (Calendar) calendar.clone();
        tomorrowCal.add(Calendar.DATE, 1);

        Almanac tomorrow = PanchangFactory.calculatePanchangWith(tomorrowCal,
                sun);

        String info = muhurtas.size() > 0 ?
                describePanchang(today, tomorrow) + "\n\n(" + getString(R.string.panji_drik) + ")"
                : "";

        DayInfo d = new DayInfo();
        d.fromSunrise = true;
        d.almanac = today;
        d.text = info;
        return d;
    }

    /**
     * The mediator is created once, using the strategy number from remote config cast to int.
     * Later calls only load a new request into the same object.
     */
    private void loadAd() {
        if (interstitialAd == null) {
            interstitialAd = new AdMediator(this, this, (int) remoteConfig.getLong("full_mediation_strategy"));
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdTestDevices.addTestDevices(builder);
        AdRequest adRequest = builder.build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Premium users never launch an ad. Otherwise an ad may launch when the stored time is -404
     * and an ad object exists, or when more than 90 s have passed since the stored time. For
     * example, a last show 100 s ago gives 100000 > 90000, so true. Both branches below end in
     * finish, with or without an ad.
     */
    private void checkAdThenFinish() {
        long lastTsToday = PreferenceHelper.getInstance()
                .getLongPref(DailyActivity.this, getString(R.string.pref_key_last_today_ad_load_time));

        boolean canLaunchAd = this.isPremium() ? false
                : interstitialAd != null && lastTsToday == -404 ? true
                : System.currentTimeMillis() - lastTsToday > 90 * 1000
                        ? true : false;

        if (startMode == 666
                && (!canLaunchAd || interstitialAd == null || !interstitialAd.isReady())) {
            finishWithTransition();
        } else {
            showAdThenFinish(canLaunchAd);
        }
    }

    /**
     * The fade is set right after finish so it applies to this exit.
     */
    private void finishWithTransition() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * CALBD times are moved by 12 h 30 min through addToTime. Other app codes get the time
     * unchanged.
     */
    private SimpleDateHourMin adjustTime(SimpleDateHourMin smd) {
        if ("CALBD"
                .equalsIgnoreCase(getString(R.string.default_app_code))) {
            smd = PanchangFactory.addToTime(12, 30, smd);
        }

        return smd;
    }

    /**
     * Builds the text "current tithi ends at …", then the text for the next tithi. That second
     * part comes from today's end tithi when present. Otherwise it comes from tomorrow's start
     * tithi, used only when its index is today's plus one modulo 30: today 29 accepts tomorrow 0.
     */
    private String describePanchang(Almanac today, Almanac tomorrow) {
        Tithi todayStart = today.getStart();
        Tithi todayEnd = today.getEnd();
        Tithi end = null;
        String tithiEndStr;
        String tomorrowTithiEnd = "";
        // 404 stands for a missing start tithi
        int todayStartIndex = 404;

        if (todayStart != null) {
            todayStartIndex = todayStart.getIndex();

            end = todayStart;
            // The time appears twice: as 24-hour digits from formatIntPattern and again as the
            // 12-hour form from formatTime. For example, 14:05 becomes "14:05 (02:05PM)" before
            // the closing word.
            SimpleDateHourMin smd = adjustTime(end.getEnd());

            String day = BengaliDigits.formatInt(smd.getDate(), this);
            String month = getResources().getStringArray(R.array.months_eng_assamese)[smd.getMonth()];
            String mappedDay = getResources().getStringArray(R.array.day_name_full)[smd.getDayOfWeek() - 1];
            String time = formatTime(smd);
            tithiEndStr = day + " " + month + "," + mappedDay + " " + BengaliDigits.formatIntPattern(smd.getHour(), "%02d", this)
                    + ":" + BengaliDigits.formatIntPattern(smd.getMinute(), "%02d", this)
                    + " " + time + " " + getString(R.string.porjonto_no_brace);
        } else {
            tithiEndStr = "";
        }

        end = todayEnd;

        if (end != null) {
            SimpleDateHourMin smd = adjustTime(end.getEnd());

            String day = BengaliDigits.formatInt(smd.getDate(), this);
            String month = getResources().getStringArray(R.array.months_eng_assamese)[smd.getMonth()];
            String mappedDay = getResources().getStringArray(R.array.day_name_full)[smd.getDayOfWeek() - 1];
            String time = formatTime(smd);
            tomorrowTithiEnd = getString(R.string.pore) + " "
                    + getResources().getStringArray(R.array.tithi_name)[end.getIndex()] + ", " + day
                    + " " + month + "," + mappedDay + " " + BengaliDigits.formatIntPattern(smd.getHour(), "%02d", this) + ":"
                    + BengaliDigits.formatIntPattern(smd.getMinute(), "%02d", this) + " " + time + " "
                    + getString(R.string.porjonto_no_brace);
        } else {
            Tithi tomorrowStart = tomorrow.getStart();
            if (tomorrowStart != null) {
                int tomorrowStartIndex = tomorrowStart.getIndex();
                // Tomorrow's start is shown only when it directly follows today's start, so a
                // skipped or repeated tithi adds nothing.
                if (tomorrowStartIndex == (todayStartIndex + 1) % 30) {
                    SimpleDateHourMin smd = adjustTime(tomorrowStart.getEnd());

                    String day = BengaliDigits.formatInt(smd.getDate(), this);
                    String month = getResources().getStringArray(R.array.months_eng_assamese)[smd.getMonth()];
                    String mappedDay = getResources().getStringArray(R.array.day_name_full)[smd.getDayOfWeek() - 1];
                    String time = formatTime(smd);
                    tomorrowTithiEnd = getString(R.string.pore) + " "
                            + getResources().getStringArray(R.array.tithi_name)[tomorrowStart.getIndex()] + ", "
                            + day + " " + month + "," + mappedDay + " "
                            + BengaliDigits.formatIntPattern(smd.getHour(), "%02d", this) + ":"
                            + BengaliDigits.formatIntPattern(smd.getMinute(), "%02d", this) + " " + time + " "
                            + getString(R.string.porjonto_no_brace);
                }
            }
        }

        // An empty start part still gets the following tithi text, so the result can begin with
        // the "pore" word.
        tithiEndStr += tomorrowTithiEnd;

        return tithiEndStr;
    }

    /**
     * The parameter array has the same layout as a city entry: label, latitude, longitude. The
     * label is "standard time" when the device time zone id equals the country's default time zone
     * resource, and "local time" otherwise.
     */
    private void showSunrise(double latitude, double longitude) {
        String[] params = { "", String.valueOf(latitude), String.valueOf(longitude) };

        if (getString(R.string.sunriset_country_default_timezone)
                .equalsIgnoreCase(TimeZone.getDefault().getID())) {
            params[0] = getString(R.string.according_to_standard_time);
        } else {
            params[0] = getString(R.string.according_to_local_time);
        }

        View view = new SunriseSunsetView(this, params,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR),
                true);
        // Removing all children also removes the progress view that first sat in the flipper. That
        // is why populateViews keeps its reference.
        sunriseFlipper.removeAllViews();
        sunriseFlipper.addView(view);

        int height = (int) ((getResources()
                .getDisplayMetrics().widthPixels / 3) + (15 * getResources()
                .getDisplayMetrics().density));

        // Same height rule as the city pager, so both rows line up.
        sunriseFlipper.getLayoutParams().height = height;

        // The calendar null check comes before the clone, so a callback before the date is parsed
        // fetches no weather.
        if ("CALIND".equalsIgnoreCase(getString(R.string.default_app_code))
                && calendar != null
                && this.isPremium()
                && CalendarCalculator.isToday((Calendar) calendar.clone())) {
            fetchWeather(params);
        }
    }

    /**
     * Location-based form: not city-based, with an empty city name.
     */
    private void openWeatherDetail(float lat, float lon) {
        openWeatherDetail(lat, lon, false, "");
    }

    /**
     * Does nothing for non-premium users. The flag and city name travel as extras, and the flag
     * also picks which analytics event is logged.
     */
    private void openWeatherDetail(float lat, float lon, boolean cityBased, String lclCity) {
        if (!this.isPremium()) {
            return;
        }

        Intent intent = new Intent(this, WeatherDetailActivity.class);
        intent.putExtra("com.talmelio.basecal.WEATER_LAT", lat);
        intent.putExtra("com.talmelio.basecal.WEATER_LON", lon);
        intent.putExtra("com.talmelio.basecal.WEATER_CITY_BASED", cityBased);
        intent.putExtra("com.talmelio.basecal.WEATER_CITY", lclCity);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        if (cityBased) {
            FirebaseAnalytics.getInstance(this)
            .logEvent("WEATHER_CITY_DETAILS_PREM",
                    new Bundle());
        } else {
            FirebaseAnalytics.getInstance(this)
            .logEvent("WEATHER_LOC_DETAILS_PREM",
                    new Bundle());
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Only fine location is checked here, although the request asks for coarse location too.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showPermissionButton();
            return;
        }
        Location currentLocation = LocationServices.FusedLocationApi
                .getLastLocation(apiClient);

        // getLastLocation returns a cached fix and can be null. Null offers the retry button
        // instead of a sunrise.
        if (currentLocation != null) {
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();
            showSunrise(latitude, longitude);
        } else {
            showLocationButton();
        }
    }

    /**
     * After 1.5 s, disconnecting and connecting again makes onConnected run and read the last
     * location once more. The view argument is not used.
     */
    private void startLocationFetch(View v) {
        this.locationProgressView.setVisibility(View.VISIBLE);
        this.locationButtonPanel.setVisibility(View.GONE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiClient.disconnect();
                apiClient.connect();
            }
        }, 1500);
    }

    /**
     * The first call inflates the city card, binds it with type 1 and the saved city index, and
     * appends it. Later calls only refresh its data. The visibility listener is replaced on every
     * call.
     */
    private void showCityWeather(WeatherData data,
            VisibilityListener listener) {
        if (cityWeatherView == null) {
            int cityIndex = PreferenceHelper.getInstance()
                    .getIntPrefOr(DailyActivity.this,
                            "CURR_CITY_SUNRISE_INDEX",
                            0);

            View viewW = LayoutInflater.from(this)
                    .inflate(R.layout.daily_weather_city, null);
            View next = findViewById(R.id.card_eng_date);

            if (next != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) next
                        .getLayoutParams();
                viewW.setLayoutParams(layoutParams);
            }
            cityWeatherView = (DailyWeatherView) viewW;
            cityWeatherView.setRadius(0);
            cityWeatherView.bindWeather(data, 1, cityIndex);
            this.dailyItemsLayout.addView(viewW);

            // Choosing another city in the card calls loadCityWeather. Its result comes back to
            // this method and refreshes the same card.
            cityWeatherView.setCityListener(new ValueSink() {

                @Override
                public void onMessage(String text) {
                    Toast.makeText(DailyActivity.this, text,
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCitySelected(int number) {
                    loadCityWeather(number);
                }
            });
        } else {
            cityWeatherView.refreshWeather(data);
        }

        cityWeatherView.setComponentListener(listener);
    }

    /**
     * data.getStart() must be non-null. CALBD shows only the tithi card. The rashi index from
     * getMoonRashi() selects both the name and ResourceIds.resourceIds, so both arrays need the same
     * order. The image is a square half the screen width: 1080 px gives 540 px.
     */
    private void showDayInfo(DayInfo d) {
        Almanac data = d.almanac;
        String tithiEndStr = d.text;
        this.tithiNameText
                .setText(
                    d.monthPrefix
                        + getResources().getStringArray(R.array.tithi_name)[data
                                .getStart().getIndex()]);

        if (!TextUtils.isEmpty(tithiEndStr)) {
            this.tithiTimeText.setText(tithiEndStr);
            this.tithiTimeText.setVisibility(View.VISIBLE);
        }

        View tithiCard = findViewById(R.id.card_tithi_data);
        tithiCard.setVisibility(View.VISIBLE);

        if ("CALBD".equalsIgnoreCase(getString(R.string.default_app_code))) {
            return;
        }

        // From here on, both cards assume the almanac's nakshatra and moon rashi are set.
        this.nakshatraNameText.setText(getResources().getStringArray(R.array.nakshatra)[data.getNakshatra().getIndex()]);
        View nakshCard = findViewById(R.id.card_naksh_data);
        nakshCard.setVisibility(View.VISIBLE);
        int rashi = data.getMoonRashi();
        this.rashiNameText.setText(getResources().getStringArray(
                R.array.rashi)[rashi]);

        AppCompatImageView img = ((AppCompatImageView) findViewById(R.id.rashi_moon));
        img.setImageResource(ResourceIds.resourceIds[rashi]);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int h = screenWidth / 2;
        img.getLayoutParams().width = h;
        img.getLayoutParams().height = h;

        View rashiCard = findViewById(R.id.card_rashi_data);
        rashiCard.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the cards from an earlier run and resets the insert index, so a refresh does not
     * duplicate events. Each id then gets its own inflated card, bound with this activity as the
     * listener.
     */
    private void showEvents(List<String> events) {
        if (this.dailyItemsLayout != null && this.eventViews
                .size() > 0) {
            for (int i = 0; i < this.eventViews.size(); i++) {
                this.dailyItemsLayout.removeView(this.eventViews.get(i));
            }
            eventInsertIndex = 1;
            eventViews.clear();
        }
        // All event cards share the LayoutParams object of card_eng_date. Without that card they
        // keep the inflated defaults.
        View next = findViewById(R.id.card_eng_date);
        LinearLayout.LayoutParams layoutParams;

        if (next == null) {
            layoutParams = null;
        } else {
            layoutParams = (LinearLayout.LayoutParams) next
                    .getLayoutParams();
        }

        for (String eventId : events) {
            View viewW = LayoutInflater.from(this)
                    .inflate(R.layout.daily_single_event_v2, null);
            CardView card = (CardView) viewW;
            card.setRadius(0);
            if (layoutParams != null) {
                viewW.setLayoutParams(layoutParams);
            }

            DailySingleEvent dailyEvent = viewW
                    .findViewById(R.id.evt);

            // the event card is added to the layout later through onItemClick
            dailyEvent.bindEvent(eventDatabase, calendar.get(Calendar.YEAR),
                    eventId, this, specialEventTypes, viewW, this);
        }
    }

    /**
     * The params strings are parsed with Float.valueOf, so a malformed number throws before any
     * request. Only error code 6 gives a toast; other errors are silent.
     */
    private void fetchWeather(String[] params) {
        final String[] cityInfo = params;
        WeatherFetcher.getInstance().fetchWeather(this,
                Float.valueOf(cityInfo[1]),
                Float.valueOf(cityInfo[2]),
                getString(R.string.weather_web),
                getString(R.string.lang_key),
                new WeatherCallback<WeatherData>() {

                    @Override
                    public void onSuccess(WeatherData data) {
                        if (data != null) {
                            showLocationWeather(data, new VisibilityListener() {

                                @Override
                                public void onLocationClick() {
                                }

                                @Override
                                public void onForecastClick() {
                                    // The forecast button opens the location-based detail with the
                                    // same coordinates that were fetched.
                                    openWeatherDetail(Float.valueOf(cityInfo[1]),
                                            Float.valueOf(cityInfo[2]));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        if (code == 6) {
                            Toast.makeText(DailyActivity.this,
                                    getString(R.string.msg_no_internet_2),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Converts a 24-hour time to a 12-hour form with ASCII digits (Locale.ENGLISH). Hour 0 gives
     * 12AM, hour 12 gives 12PM, and 13:07 gives "(01:07PM)".
     */
    private String formatTime(SimpleDateHourMin smd) {
        String ampm = smd.getHour() >= 12 ? "PM" : "AM";
        int tmpHour = smd.getHour() % 12;
        tmpHour = tmpHour == 0 ? 12 : tmpHour;
        return "(" + String.format(Locale.ENGLISH, "%02d", tmpHour) + ":"
                + String.format(Locale.ENGLISH, "%02d", smd.getMinute()) + ampm + ")";
    }

    /**
     * Joins the tithis in order, with the "pore" string before every entry after the first. A
     * spanning tithi shows the ahoratro text instead of an end time. Nothing separates the prefix
     * from the name except what the string resource itself contains.
     */
    private String formatTithiList(List<Tithi> tithis) {
        String pore = getString(R.string.pore);

        StringBuffer buff = new StringBuffer();
        int ct = 0;
        for (Tithi t : tithis) {
            String pre = ct > 0 ? pore : "";
            String name = getResources().getStringArray(R.array.tithi_name)[t.getIndex()];

            String extra;

            if (t.isSpanning()) {
                extra = getString(R.string.ahoratro);
            } else {
                SimpleDateHourMin smd = adjustTime(t.getEnd());

                String day = BengaliDigits.formatInt(smd.getDate(), this);
                String month = getResources().getStringArray(R.array.months_eng_assamese)[smd.getMonth()];
                String mappedDay = getResources().getStringArray(R.array.day_name_full)[smd.getDayOfWeek() - 1];
                String time = formatTime(smd);
                extra = day + " " + month + "," + mappedDay + " " + BengaliDigits.formatIntPattern(smd.getHour(), "%02d", this) + ":"
                        + BengaliDigits.formatIntPattern(smd.getMinute(), "%02d", this)
                        + " " + time + " " + getString(R.string.porjonto_no_brace);
            }

            buff.append(pre).append(name).append(" ").append(extra);
            ct++;
        }

        return buff.toString();
    }

    /**
     * Same pattern as showCityWeather, but for the device location. The first data is set with
     * setCurrentWeather. A later refresh also makes the card visible again, and the unavailable
     * card is hidden either way.
     */
    private void showLocationWeather(WeatherData data,
            VisibilityListener listener) {
        if (locationWeatherView == null) {
            int cityIndex = PreferenceHelper.getInstance()
                    .getIntPrefOr(DailyActivity.this,
                            "CURR_CITY_SUNRISE_INDEX",
                            0);

            View viewW = LayoutInflater.from(this)
                    .inflate(R.layout.daily_weather_city, null);
            View next = findViewById(R.id.card_eng_date);

            if (next != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) next
                        .getLayoutParams();
                viewW.setLayoutParams(layoutParams);
            }

            locationWeatherView = (DailyWeatherView) viewW;
            locationWeatherView.setRadius(0);
            locationWeatherView.setCurrentWeather(data);
            this.dailyItemsLayout.addView(viewW);

        } else {
            locationWeatherView.refreshWeather(data);
            locationWeatherView.setVisibility(View.VISIBLE);
        }
        locationWeatherView.setComponentListener(listener);
        if (locationUnavailableView != null) {
            this.locationUnavailableView.setVisibility(View.GONE);
        }
    }

    /**
     * The card starts hidden and is revealed only once a date has been computed.
     */
    private void showHijriDate(Triplet data) {
        TextView hijriDateText = this.findViewById(R.id.hij_date_text);
        hijriDateText.setText(formatHijriDate(data));
        View hijriDateCard = this.findViewById(R.id.card_hijri_date);
        hijriDateCard.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the picked Gregorian date with a 0-based month and start mode 666, so it parses like
     * any other launch. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance
     * of this screen in the task.
     */
    private void restartWithDate(Calendar selectedDate) {
        Intent intent = new Intent(this, DailyActivity.class);
        intent.putExtra("EXTRA_ENG_DATE", selectedDate.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("EXTRA_ENG_MONTH", selectedDate.get(Calendar.MONTH));
        intent.putExtra("EXTRA_ENG_YEAR", selectedDate.get(Calendar.YEAR));
        intent.putExtra("com.talmelio.basecal.v2.date.startmode", 666);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * When an ad is ready and allowed, the toolbar is hidden and a blurred snapshot of the content
     * view fills blur_home behind the visible mask. After 400 ms both timestamps are stored and
     * the ad is shown. The activity finishes 300 ms after the ad closes. A failed snapshot
     * finishes at once.
     */
    private void showAdThenFinish(boolean canLaunch) {
        if (canLaunch && interstitialAd != null && (interstitialAd.isReady())) {

            interstitialAd.setListener(new AdEventListener() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailed(int err) {

                }

                @Override
                public void onAdClosed() {
                    adShown = true;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finishWithTransition();
                        }
                    }, 300);
                }
            });

            try {
                toolbar.setVisibility(View.GONE);
                final View decorView = getWindow().getDecorView();

                // Retrieve the root content view of DecorView, instead of all
                // the phone's screen
                final View rootView = decorView
                        .findViewById(android.R.id.content);

                ImageView home = findViewById(R.id.blur_home);
                home.setImageBitmap(StackBlur.blurView(rootView));
            } catch (Exception ignore) {
                finishWithTransition();
                return;
            }

            final View blur = findViewById(R.id.ad_mask);
            blur.bringToFront();
            blur.setVisibility(View.VISIBLE);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timestamps are written before show(), so the 90-second window in
                    // checkAdThenFinish counts from this attempt.
                    PreferenceHelper.getInstance()
                            .putLongPref(DailyActivity.this,
                                    getString(
                                            R.string.pref_key_last_today_ad_load_time),
                                    System.currentTimeMillis());

                    PreferenceHelper.getInstance()
                            .putLongPref(DailyActivity.this,
                                    getString(
                                            R.string.pref_key_last_ad_load_time),
                                    System.currentTimeMillis());

                    interstitialAd.show();
                }
            }, 400);

        } else {
            finishWithTransition();
        }
    }

    /**
     * Opens the url in a Custom Tab colored with the current theme. It is pinned to the package
     * from CustomTabPackages when there is one; otherwise the system chooses the handler.
     */
    private void openLink(String url) {
        String pkg = CustomTabPackages.getPackage(this);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_arrow_back_white_24dp));

        builder.setToolbarColor(ThemeColors.getInstance()
                .getPrimaryColor(this, getCurrentThemeId()));

        builder.setSecondaryToolbarColor(ThemeColors.getInstance()
                .getDarkColor(this, getCurrentThemeId()));

        builder.setStartAnimations(this, R.anim.fade_in, R.anim.fade_out);
        builder.setExitAnimations(this, R.anim.fade_in, R.anim.fade_out);

        CustomTabsIntent customTabsIntent = builder.build();

        if (pkg != null) {
            customTabsIntent.intent.setPackage(pkg);
        }

        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * Looks up the city's array in default_cities as name, latitude and longitude. It fetches that
     * city's weather, which lands in showCityWeather. The forecast button then opens the
     * city-based detail with the city name.
     */
    private void loadCityWeather(int cityIndex) {
        TypedArray cities = getResources().obtainTypedArray(
                R.array.default_cities);
        int resourceId = cities.getResourceId(cityIndex, -1);
        cities.recycle();
        final String[] cityInfo = getResources().getStringArray(resourceId);

        WeatherFetcher.getInstance().fetchWeather(getBaseContext(),
                Float.valueOf(cityInfo[1]),
                Float.valueOf(cityInfo[2]),
                getString(R.string.weather_web),
                getString(R.string.lang_key),
                new WeatherCallback<WeatherData>() {

                    @Override
                    public void onSuccess(WeatherData data) {
                        if (data != null) {
                            showCityWeather(data, new VisibilityListener() {

                                @Override
                                public void onLocationClick() {
                                }

                                @Override
                                public void onForecastClick() {
                                    openWeatherDetail(Float.valueOf(cityInfo[1]),
                                            Float.valueOf(cityInfo[2]),
                                            true,
                                            cityInfo[0]);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        if (code == 6) {
                            Toast.makeText(DailyActivity.this,
                                    getString(R.string.msg_no_internet_2),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Event cards call back here once their data is bound, possibly in any order. A card whose tag
     * starts with "D" goes at eventInsertIndex and moves the index on; any other card goes at the
     * current index without moving it. With index 1, D cards A and B land at 1 and 2, and a later
     * non-D card X is inserted at 3, after B.
     */
    @Override
    public synchronized void onItemClick(View v, String tag) {
        // A card that comes after the screen finished, or was destroyed (onDestroy emptied the
        // layout), is dropped.
        if (isFinishing() || getSupportFragmentManager().isDestroyed()) {
            return;
        }

        if (tag.startsWith("D")) {
            this.dailyItemsLayout.addView(v, eventInsertIndex++);
        } else {
            this.dailyItemsLayout.addView(v, eventInsertIndex);
        }

        this.eventViews.add(v);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void applyTheme(int theme) {
    }

    /**
     * Source code 0 picks the fb_daily_inter unit. Any other code picks ad_daily_interstitial.
     */
    @Override
    public String getAdUnitId(int sourceCode) {
        int adUnitResId = sourceCode == 0 ? R.string.fb_daily_inter : R.string.ad_daily_interstitial;
        return getString(adUnitResId);
    }

    @Override
    protected void onVerificationFailed() {
    }

    @Override
    protected void onConfigReady() {
    }

    @Override
    public void onOpenLink(String url) {
        openLink(url);
    }

    @Override
    public void onLinkShown(String text) {
    }

    @Override
    public void onThemeChanging() {
    }

    /**
     * Called by DatePickerFragment with the picked date. The screen restarts with it instead of
     * updating in place.
     */
    @Override
    public void onDateChanged(Calendar calendar) {
        restartWithDate(calendar);
    }

    /**
     * Back does not call super. After 200 ms, checkAdThenFinish decides whether an ad comes before
     * finishing, and every path ends in finish.
     */
    @Override
    public void onBackPressed() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                checkAdThenFinish();
            }
        }, 200);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(getCurrentThemeId());
        setContentView(R.layout.activity_daily_v2);

        toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        bindViews();
        eventDatabase = ((Application) getApplication()).getDatabase();
        analytics = FirebaseAnalytics.getInstance(this);

        calMeta = loadCalMeta();

        // CALBD uses the current Bengali year minus 50. The other codes parse the first key of the
        // calendar metadata with dateCodec, using the alternate parser in the local flavor.
        this.baseYear = "CALBD"
                .equalsIgnoreCase(getString(R.string.default_app_code))
                ? BengaliCalendar.getInstance()
                        .getBengaliYear(CalendarUtils
                                .getCalendarForRegion(getString(R.string.default_country)))
                        - 50
                : localFlavor ? dateCodec.parseYearCodeAlt(calMeta.getFirstKey())
                        : dateCodec.parseYearCode(calMeta.getFirstKey());

        applyTypefaces();

        // Last step, because the loading code uses the bound views, the database and calMeta.
        startLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dailyind, menu);
        optionsMenu = menu;

        // Only CALIND builds show the date-pick action. pickDate itself does nothing for other app
        // codes.
        optionsMenu.findItem(R.id.action_pick)
                .setVisible(
                        "CALIND"
                                .equalsIgnoreCase(
                                        getString(R.string.default_app_code)));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Every teardown step shares one try block, so an exception, such as a field that is
        // already null, skips the remaining steps but still reaches super.onDestroy. Emptying
        // dailyItemsLayout is paired with the check at the top of onItemClick.
        try {
            apiClient.disconnect();
            cityPager.setAdapter(null);
            cityPager = null;
            dailyItemsLayout.removeAllViews();
        } catch (Exception ignore) {

        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up uses the same delayed ad check as back, so both leave the screen the same way.
        if (id == android.R.id.home) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    checkAdThenFinish();
                }
            }, 200);

            return true;
        }
        // Refresh reparses the intent and runs populateViews again, which replaces the event cards
        // and reconnects the location client.
        if (id == R.id.action_refresh) {
            startLoading();
            return true;
        }

        if (id == R.id.action_pick) {
            pickDate(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop took the city pages away: a screen shown again gets them back, on the saved city
        if (cityPager != null && cityPager.getAdapter() == null) {
            setupCityPager();
            selectCityTab();
        }
    }

    @Override
    protected void onStop() {
        // Removing the adapter drops the city page fragments while the screen is hidden, and
        // onStart rebuilds them. The current page is saved for setupCityPager to read back.
        if (cityPager != null) {
            cityPager.setAdapter(null);
        }

        PreferenceHelper.getInstance()
                .putIntPref(this,
                        "CURR_CITY_SUNRISE_INDEX",
                        cityIndex);
        super.onStop();
    }

    /**
     * The range starts at the Gregorian year of baseYear and spans count / 12 whole years. A count
     * of 1200 spans 100 years: a start of 2000 gives an end of 2100. After the two-year trim, that
     * is 1 Jan 2002 to 31 Dec 2098. Calendar.set keeps the current time of day in both bounds.
     */
    public void pickDate(View view) {
        if ("CALIND"
                .equalsIgnoreCase(getString(R.string.default_app_code))) {
            int startYear = CalendarCalculator.getInstance()
                    .toGregorianYear(baseYear, 0);
            int endYear = startYear + (calMeta.getCount() / 12);

            // Narrow the selectable range by two years on either side.
            Calendar startC = CalendarUtils.getIndiaCalendar();
            startC.set(startYear + 2, Calendar.JANUARY, 1);

            long minDate = startC.getTimeInMillis();

            Calendar endC = CalendarUtils.getIndiaCalendar();
            endC.set(endYear - 2, Calendar.DECEMBER, 31);

            long maxDate = endC.getTimeInMillis();
            DatePickerFragment newFragment = DatePickerFragment
                    .newInstance(maxDate, minDate);
            newFragment.setListener(this);
            newFragment.show(getSupportFragmentManager(), "datePicker");
        }
    }

    /**
     * Shows the progress view in place of the permission panel until the answer arrives. Both fine
     * and coarse location are requested under code 3663.
     */
    public void requestLocationPermission(View v) {
        this.locationProgressView.setVisibility(View.VISIBLE);
        this.locationPermButtonPanel.setVisibility(View.GONE);
        ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION },
                3663);
    }

    /**
     * The location panel waits on the answer to request 3663: connecting again shows the sunrise,
     * or the permission button once more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The reconnect happens whether or not the permission was granted, and onConnected
        // re-checks fine location.
        if (requestCode == 3663) {
            apiClient.disconnect();
            apiClient.connect();
        }
    }

    /**
     * Returns the theme id stored under the current-theme preference key. The default is the id
     * ThemeColors finds for the default_theme name, ignoring case.
     */
    @Override
    protected int getCurrentThemeId() {
        final String defTheme = getString(R.string.default_theme);
        int defThemeId = ThemeColors.getInstance()
                .getThemeIdIgnoreCase(defTheme);
        return PreferenceHelper.getInstance()
                .getThemeId(this, "com.talmelio.cal.theme.current.03", defThemeId);
    }

    @Override
    public void reset() {
    }
}
