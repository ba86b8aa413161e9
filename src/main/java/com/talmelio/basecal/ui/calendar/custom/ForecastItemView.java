/*
 * Renders one forecast entry as a row. bind turns the entry's timestamp, given in seconds, into a
 * calendar and writes a part-of-day label with a 12-hour clock number. It shows the full day name
 * only on a day's first item, then fills temperature, icon, description and humidity. Rows are
 * striped by the entry's day id, so rows with the same id share a shade. Child views are looked up
 * on the first bind and reused, and setCreditCity finds its own view separately.
 */
package com.talmelio.basecal.ui.calendar.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.model.ForecastItem;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;

import java.util.Calendar;

public class ForecastItemView extends FrameLayout {
    private TextView dayNameText, timeText, descText, humidityText, tempText, creditText;
    private AppCompatImageView iconImage;
    /**
     * Makes bind look up the child views only the first time it runs.
     */
    private boolean bound = false;
    private String humidityString;
    private int index = 1;

    public ForecastItemView(Context context) {
        super(context);
    }

    public ForecastItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForecastItemView(Context context,
                            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ForecastItemView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void bindViews() {
        dayNameText = (TextView) findViewById(AppResourceIds.id.day_name);
        timeText = (TextView) findViewById(AppResourceIds.id.time_for);
        iconImage = (AppCompatImageView) findViewById(AppResourceIds.id.img);
        descText = (TextView) findViewById(AppResourceIds.id.w_desc);
        humidityText = (TextView) findViewById(AppResourceIds.id.w_humidity);
        tempText = (TextView) findViewById(AppResourceIds.id.temp_val);
    }

    /**
     * Uses the calendar for the region named by default_country, whereas bindCurrentTime uses the
     * device default Calendar.getInstance().
     */
    private void bindTimestamp(ForecastItem item) {
        Calendar calendar = CalendarUtils.getCalendarForRegion(getContext().getString(
                AppResourceIds.string.default_country));

        // The item time is in seconds; multiplying by the long 1000L gives milliseconds computed
        // in long arithmetic.
        calendar.setTimeInMillis(item.getTime() * 1000L);
        bindItem(item, calendar);
    }

    private void bindItem(ForecastItem item, Calendar calendar) {
        this.setStripeBackground(item.getDayId());
        // The part of day comes from the 24-hour field and the number from the 12-hour field, with
        // 0 shown as 12: at 13:00 the label is b_dupur then 1, at 00:00 it is b_majh_ratri then
        // 12, and the ta string is appended last.
        String dayPartName = getPartOfDayName(calendar.get(Calendar.HOUR_OF_DAY));
        int hour = calendar.get(Calendar.HOUR);
        String time = dayPartName + " " + BengaliDigits.formatInt(
                hour == 0 ? 12 : hour, getContext());
        time = time
                + getContext().getString(AppResourceIds.string.ta);
        timeText.setText(time);
        // The day-name view is hidden explicitly on other items so a view rebound after a first
        // item does not keep the old name.
        if (item.isFirstItem()) {
            dayNameText.setText(CalendarCalculator.getDayNameFull(getContext(), calendar));
            dayNameText.setVisibility(View.VISIBLE);
        } else
            dayNameText.setVisibility(View.GONE);
    }

    private void bindCurrentTime(ForecastItem item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getTime() * 1000L);
        bindItem(item, calendar);
    }

    private void setTemperature(float temp) {
        // BengaliDigits formats the temperature to one decimal, then the degree string, a space
        // and the celcious string are appended.
        String text = BengaliDigits.formatDecimal(temp, "%.1f", getContext());
        tempText.setText(text + getContext().getString(
                AppResourceIds.string.degree)
                + " "
                + getContext().getString(AppResourceIds.string.celcious));
    }

    /**
     * Even positions get grey_50 and odd ones grey_200; for a negative odd value % gives -1, which
     * also selects grey_200.
     */
    public void setStripeBackground(int position) {
        this.setBackgroundResource((position % 2 == 0) ?
                AppResourceIds.color.grey_50 : AppResourceIds.color.grey_200);
    }

    /**
     * useRegionCalendar picks the region calendar over the device default. descriptionLocal is
     * trimmed, so it must not be null.
     */
    public void bind(ForecastItem item, String descriptionLocal, boolean useRegionCalendar) {
        if (!bound) {
            this.bindViews();
            bound = true;
        }
        if (useRegionCalendar) {
            this.bindTimestamp(item);
        } else
            this.bindCurrentTime(item);

        // The icon drawable is found by name as "w" plus the item's icon code.
        this.setTemperature(item.getTemp());
        int icon = getContext().getResources()
                .getIdentifier("w" + item.getIcon(), "drawable", getContext().getPackageName());
        iconImage.setImageResource(icon);
        iconImage.setVisibility(View.VISIBLE);
        descText.setText(descriptionLocal.trim());
        // Humidity is truncated to an int, so 71.9 shows as 71; the formatted string is kept in
        // humidityString.
        humidityString = BengaliDigits.formatInt(((int) item.getHumidity()), getContext())
                + " " + getContext().getString(AppResourceIds.string.humid_val);
        humidityText.setText(humidityString.trim());
    }

    /**
     * Maps an hour from 0 to 23 to one string per band: 0-3, 4-5, 6-11, 12-15, 16-17, 18-19 and
     * 20-23. Any other value returns the empty string.
     */
    public String getPartOfDayName(int hour) {
        String name = "";
        switch (hour) {
            case 0:
            case 1:
            case 2:
            case 3:
                name = getContext().getString(AppResourceIds.string.b_majh_ratri);
                break;
            case 4:
            case 5:
                name = getContext().getString(AppResourceIds.string.b_vor);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                name = getContext().getString(AppResourceIds.string.b_sokal);
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                name = getContext().getString(AppResourceIds.string.b_dupur);
                break;
            case 16:
            case 17:
                name = getContext().getString(AppResourceIds.string.b_boikal);
                break;
            case 18:
            case 19:
                name = getContext().getString(AppResourceIds.string.b_sondhya);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                name = getContext().getString(AppResourceIds.string.b_ratri);
                break;
        }

        return name;
    }

    /**
     * The credit view is looked up lazily and again on each call while it is missing. With no such
     * view or an empty city name the text is left unchanged; otherwise it shows the credit string
     * with the city in parentheses on a second line.
     */
    public void setCreditCity(String cityName) {
        if (creditText == null) {
            creditText = (TextView) findViewById(AppResourceIds.id.credit);
        }
        if (creditText != null && !TextUtils.isEmpty(cityName))
            creditText.setText(getContext().getString(
                    AppResourceIds.string.credit_openweathermap_org) + "\n(" + cityName + ")");
    }
}
