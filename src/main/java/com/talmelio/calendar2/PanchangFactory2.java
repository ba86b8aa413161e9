package com.talmelio.calendar2;

import com.talmelio.calendar.panchang.Almanac;
import com.talmelio.values.CValues;

import java.util.Calendar;

/**
 * Builds the panchang at a given instant (not at sunrise) with the astronomy of
 * {@link LunarCalendar}.
 */
public class PanchangFactory2 {

    private static PanchangFactory2 instance;

    public static PanchangFactory2 getInstance() {
        if (instance == null) {
            instance = new PanchangFactory2();
        }
        return instance;
    }

    /**
     * The tithi, nakshatra, moon rashi (day) and sun rashi current at <tt>calendar</tt>, moved by
     * the added hours of every entry in <tt>cValues</tt>, with their moon and sun degrees added to
     * the longitudes. The end tithi is left null. <tt>calendar</tt> is not changed.
     */
    public Almanac buildPanchang(Calendar calendar, CValues[] cValues) {
        Calendar instant = (Calendar) calendar.clone();
        double moon = 0;
        double sun = 0;
        for (CValues values : cValues) {
            instant.add(Calendar.HOUR_OF_DAY, values.getAddHours());
            moon += values.getMoon();
            sun += values.getSun();
        }
        return LunarCalendar.getInstance().computeLunarDate(instant, moon, sun);
    }
}
