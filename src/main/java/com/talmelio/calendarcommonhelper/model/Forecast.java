/*
 * Holds one city's forecast: its id and name, an updTime value, a cached flag and a list of
 * ForecastItem entries. Fields start at 0, false or null. The list is stored and returned as the
 * same reference. @Keep stops the class from being removed or renamed when code is shrunk.
 */
package com.talmelio.calendarcommonhelper.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Forecast {

    private int cityId;
    private long updTime;
    private String cityName;
    private boolean cached;
    private List<ForecastItem> list;

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public List<ForecastItem> getList() {
        return list;
    }

    public long getUpdTime() {
        return updTime;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setList(List<ForecastItem> list) {
        this.list = list;
    }

    public void setUpdTime(long updTime) {
        this.updTime = updTime;
    }
}
