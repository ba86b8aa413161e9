/*
 * Computes the panchang for an exact moment rather than for a day's sunrise, by delegating to
 * LunarCalendar. buildPanchang moves a copy of the instant by the hours of every shift and passes
 * the summed moon and sun degree offsets along with it.
 */
package com.talmelio.calendar2;

import com.talmelio.calendar.panchang.Almanac;
import com.talmelio.values.PanchangShift;

import java.util.Calendar;

/**
 * Builds the panchang at a given instant (not at sunrise) with the astronomy of
 * {@link LunarCalendar}.
 */
public class InstantPanchangFactory {

    /**
     * Created on the first getInstance call.
     */
    private static InstantPanchangFactory instance;

    public static InstantPanchangFactory getInstance() {
        if (instance == null) {
            instance = new InstantPanchangFactory();
        }
        return instance;
    }

    /**
     * The tithi, nakshatra, moon rashi and sun rashi current at <tt>calendar</tt>, moved by
     * the added hours of every entry in <tt>shifts</tt>, with their moon and sun degrees added to
     * the longitudes. The end tithi is left null. <tt>calendar</tt> is not changed.
     */
    public Almanac buildPanchang(Calendar calendar, PanchangShift[] shifts) {
        Calendar instant = (Calendar) calendar.clone();
        double moon = 0;
        double sun = 0;
        // Shifts add up, so two entries of +1 hour and 0.5 moon degrees move the instant 2 hours
        // and add 1 degree. An empty array leaves the instant and both offsets unchanged.
        for (PanchangShift shift : shifts) {
            instant.add(Calendar.HOUR_OF_DAY, shift.getAddHours());
            moon += shift.getMoon();
            sun += shift.getSun();
        }
        return LunarCalendar.getInstance().computeLunarDate(instant, moon, sun);
    }
}
