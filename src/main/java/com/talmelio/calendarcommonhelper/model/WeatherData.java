/*
 * Holds a weather record for one city: cityId, cityName and cityNmLocal, a descriptionLocal text,
 * an icon, a weatherId, current, minimum and maximum temperatures, humidity, rain and an updTime
 * value. Each setter stores its value as given. Numbers start at 0 and strings at null. @Keep
 * stops the build's code shrinker from removing or renaming the class.
 */
package com.talmelio.calendarcommonhelper.model;

import android.support.annotation.Keep;

@Keep
public class WeatherData {

    private int cityId;   // city id
    /**
     * A long, like Forecast.updTime. No unit or time base is applied inside this class.
     */
    private long updTime;
    private String descriptionLocal;  // description of condition
    private float humidity;
    /**
     * Kept beside cityName as a separate string, and neither is derived from the other here.
     */
    private String cityNmLocal;
    private String icon;
    /**
     * Stored separately from icon and descriptionLocal, and this class does not keep the three in
     * step.
     */
    private int weatherId;
    private float temp;
    private float minTemp;
    private float maxTemp;
    private String cityName;
    private float rain;

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityNmLocal() {
        return cityNmLocal;
    }

    public String getDescriptionLocal() {
        return descriptionLocal;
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

    public long getUpdTime() {
        return updTime;
    }

    public int getWeatherId() {
        return weatherId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityNmLocal(String cityNmLocal) {
        this.cityNmLocal = cityNmLocal;
    }

    public void setDescriptionLocal(String descriptionLocal) {
        this.descriptionLocal = descriptionLocal;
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

    public void setUpdTime(long updTime) {
        this.updTime = updTime;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }
}
