/*
 * Shows one day's weather in a card. bindWeather looks up the child views, sizes the two images,
 * and fills the icon, temperature, description and humidity. In mode 1 it also shows a city
 * spinner, and in mode 0, which setCurrentWeather uses, it shows the located city's name; it then
 * hides the loader mask. refreshWeather updates the same views for new data, so it depends on
 * bindWeather having looked them up first. Choosing a city shows the loader mask and passes the
 * index to the ValueSink; only bindWeather and refreshWeather hide the mask again. A network check
 * guards both touching the spinner and selecting from it.
 */
package com.talmelio.basecal.ui.calendar.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.basecal.c.ValueSink;
import com.talmelio.basecal.c.VisibilityListener;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.TextBitmaps;
import com.talmelio.calendarcommonhelper.model.WeatherData;
import com.talmelio.network.NetworkUtils;
import com.talmelio.widgets.FontManager;

import java.util.Locale;

public class DailyWeatherView extends CardView implements AdapterView.OnItemSelectedListener{
    private AppCompatImageView iconImage, tempImage;
    private TextView titleText, descText, cityNameText, humidityText;
    private AppCompatSpinner citySpinner;
    private AppCompatTextView locationLabel;
    private View loaderMask;
    /**
     * Set once populateCities has given the spinner an adapter, so later bindWeather calls keep
     * the existing adapter and only move the selection.
     */
    private boolean citiesLoaded;
    // 1 shows the city spinner, 0 shows the current location's city name
    private int mode = 1;
    private ValueSink cityListener;
    private VisibilityListener componentListener;

    public DailyWeatherView(Context context) {
        super(context);
    }

    public DailyWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the child views and attaches listeners; bindWeather calls it on every bind, so the
     * lookups repeat and each new listener replaces the previous one.
     */
    private void bindViews() {
        iconImage = (AppCompatImageView) findViewById(AppResourceIds.id.img);
        tempImage = (AppCompatImageView) findViewById(AppResourceIds.id.img_temp);
        titleText = (TextView) findViewById(AppResourceIds.id.text_title);
        descText = (TextView) findViewById(AppResourceIds.id.w_desc);
        cityNameText = (TextView) findViewById(AppResourceIds.id.city_name);
        humidityText = (TextView) findViewById(AppResourceIds.id.w_humidity);
        citySpinner = (AppCompatSpinner) findViewById(AppResourceIds.id.city_options);
        locationLabel = (AppCompatTextView) findViewById(AppResourceIds.id.location_label);
        citySpinner.setOnItemSelectedListener(this);

        citySpinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the dropdown does not open while offline
                // and the listener gets the no-internet message instead; returning false lets the
                // spinner handle the touch normally.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    if (cityListener != null) {
                        cityListener.onMessage(getContext().getString(AppResourceIds.string.msg_no_internet_2));
                    }
                    return true;
                }
                return false;
            }
        });

        loaderMask = findViewById(AppResourceIds.id.loader_mask);
        // Swallow touches while the loader mask is shown.
        loaderMask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Label and forecast clicks are only forwarded; with no VisibilityListener set they do
        // nothing.
        locationLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (componentListener != null) {
                    componentListener.onLocationClick();
                }
            }
        });

        findViewById(AppResourceIds.id.forecast).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (componentListener != null) {
                    componentListener.onForecastClick();
                }
            }
        });
    }

    /**
     * Sets both images to half the screen width less 4 dp; on a 1080 px wide screen at density 3
     * that is (1080 - 12) / 2 = 534 px each, the same size setTemperature renders its bitmap at.
     */
    private void adjustImageHeights() {
        int size = getResources().getDisplayMetrics().widthPixels -
                (int) (getResources().getDisplayMetrics().density * 4);
        int iSize = size / 2;
        iconImage.getLayoutParams().height = iSize;
        tempImage.getLayoutParams().height = iSize;
    }

    private void populateCities() {
        // default_cities holds references to string arrays, and the first entry of each is the
        // name shown, so a spinner index equals the position in default_cities.
        TypedArray typedArray = getResources().obtainTypedArray(AppResourceIds.array.default_cities);
        String[] cities = new String[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            int resId = typedArray.getResourceId(i, -1);
            cities[i] = getResources().getStringArray(resId)[0];
        }
        typedArray.recycle();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, cities);
        citySpinner.setAdapter(adapter);
        citiesLoaded = true;
    }

    private void setTemperature(float temp) {
        int imgSize = getResources().getDisplayMetrics().widthPixels -
                (int) (getResources().getDisplayMetrics().density * 4);
        imgSize /= 2;
        // The number is formatted with Locale.ENGLISH to one decimal, so 31 becomes "31.0", then
        // the degree string is appended and the text is drawn into a square black bitmap with the
        // default number font.
        String fontNum = getContext().getString(AppResourceIds.string.default_num_font);
        Typeface typeface = FontManager.getInstance().getTypeface(getContext(), fontNum);
        String tempText = String.format(Locale.ENGLISH, "%.1f", temp) + getContext().getString(
                AppResourceIds.string.degree);
        Bitmap tempBitmap = TextBitmaps.renderText(tempText, imgSize, imgSize,
                Color.BLACK, false, typeface);
        tempImage.setImageBitmap(tempBitmap);
    }

    public void setCurrentWeather(WeatherData wp) {
        PreferenceHelper.getInstance().getIntPrefOr(getContext(), "CURR_CITY_SUNRISE_INDEX", 0);
        bindWeather(wp, 0, 0);
    }

    /**
     * mode is stored so refreshWeather knows whether to update the city name; selectedCityIndex is
     * used only in mode 1. The icon drawable is found by name as "w" plus the icon code.
     */
    public void bindWeather(WeatherData wp, int mode, int selectedCityIndex) {
        this.mode = mode;
        bindViews();
        adjustImageHeights();
        int icon = getContext().getResources().getIdentifier("w" + wp.getIcon(),
                "drawable", getContext().getPackageName());
        iconImage.setImageResource(icon);
        iconImage.setVisibility(VISIBLE);
        setTemperature(wp.getTemp());
        tempImage.setVisibility(VISIBLE);
        titleText.setText(AppResourceIds.string.weather_report);
        descText.setText(wp.getDescriptionLocal());
        if (mode == 1) {
            if (!citiesLoaded)
                populateCities();
            citySpinner.setSelection(selectedCityIndex);
            citySpinner.setVisibility(VISIBLE);
        } else {
            locationLabel.setVisibility(VISIBLE);
            cityNameText.setText(TextUtils.isEmpty(wp.getCityNmLocal())
                    ? wp.getCityName() : wp.getCityNmLocal());
            cityNameText.setVisibility(VISIBLE);
        }
        // Humidity is truncated to an int, so 64.8 shows as 64 in BengaliDigits formatting,
        // followed by a space and the humidity unit string.
        String humidity = BengaliDigits.formatInt(((int) wp.getHumidity()), getContext())
                + " " + getContext().getString(AppResourceIds.string.humid_val);
        humidityText.setText(humidity);
        loaderMask.setVisibility(GONE);
    }

    /**
     * Relies on views found by bindWeather, so bindWeather must have run on this view first; in
     * mode 1 the spinner is left as it is.
     */
    public void refreshWeather(WeatherData wp) {
        int icon = getContext().getResources().getIdentifier("w" + wp.getIcon(),
                "drawable", getContext().getPackageName());
        iconImage.setImageResource(icon);
        descText.setText(wp.getDescriptionLocal());
        setTemperature(wp.getTemp());
        if (mode == 0) {
            locationLabel.setVisibility(VISIBLE);
            cityNameText.setText(TextUtils.isEmpty(wp.getCityNmLocal())
                    ? wp.getCityName() : wp.getCityNmLocal());
            cityNameText.setVisibility(VISIBLE);
        }
        String humidity = BengaliDigits.formatInt(((int) wp.getHumidity()), getContext())
                + " " + getContext().getString(AppResourceIds.string.humid_val);
        humidityText.setText(humidity);
        loaderMask.setVisibility(GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // An offline selection only shows a toast and is not reported, so the mask stays hidden
        // and the shown weather is kept.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getContext().getString(AppResourceIds.string.msg_no_internet), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The mask swallows touches until the next bind or refresh hides it; with no listener
        // nothing is requested and the mask is not shown.
        if (cityListener != null) {
            loaderMask.setVisibility(VISIBLE);
            cityListener.onCitySelected(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void setCityListener(ValueSink cityListener) {
        this.cityListener = cityListener;
    }

    public void setComponentListener(VisibilityListener componentListener) {
        this.componentListener = componentListener;
    }
}
