/*
 * Bundles a Forecast with a list of Condition entries. Both stay null until set, and the getters
 * return the stored references.
 */
package com.talmelio.calendarcommonhelper.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ForecastWrapper {
    private Forecast data;

    private List<Condition> conditions;

    public List<Condition> getConditions() {
        return conditions;
    }

    public Forecast getData() {
        return data;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    public void setData(Forecast data) {
        this.data = data;
    }
}
