/*
 * Stores one entry of a Forecast list: day and weather ids, an icon string, a time value, current,
 * minimum and maximum temperatures, humidity, rain and a firstItem flag. Each setter stores its
 * value as given, and every field starts at 0, false or null. @Keep stops the build's code
 * shrinker from removing or renaming the class.
 */
package com.talmelio.calendarcommonhelper.model;

import android.support.annotation.Keep;

@Keep
public class ForecastItem {
    private int dayId;
    private float humidity;
    private String icon;
    private int weatherId;
    private long time;
    private float temp;
    private float minTemp;
    private float maxTemp;
    private float rain;
    /**
     * This is set on its own. Nothing in this class ties the flag to the item's position in a
     * list.
     */
    private boolean firstItem;

    public int getDayId() {
        return dayId;
    }

    public float getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public float getMaxTemp() {
        return maxTemp;
    }

    public float getMinTemp() {
        return minTemp;
    }

    public float getRain() {
        return rain;
    }

    public float getTemp() {
        return temp;
    }

    public long getTime() {
        return time;
    }

    public int getWeatherId() {
        return weatherId;
    }

    public boolean isFirstItem() {
        return firstItem;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMaxTemp(float maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMinTemp(float minTemp) {
        this.minTemp = minTemp;
    }

    public void setRain(float rain) {
        this.rain = rain;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }
}
