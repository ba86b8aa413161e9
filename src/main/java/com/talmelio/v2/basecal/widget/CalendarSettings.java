/*
 * Holds display options for the calendar widgets in one shared instance. Each Builder setter
 * writes straight into that instance, so a value takes effect as soon as it is set, not at build.
 * Every Builder and every object returned by build share the same values, because build only
 * returns the shared object. Options never set keep Java defaults, false or null.
 */
package com.talmelio.v2.basecal.widget;

public class CalendarSettings {

    /**
     * Created once when the class loads; the private constructor keeps it the only instance.
     */
    private static final CalendarSettings instance = new CalendarSettings();

    private boolean localFlavor;
    private boolean asciiDigits;
    private boolean showLunarDates;

    private boolean showHijri;
    private boolean shiftedWeekdays;
    private boolean showSaturdayLabels;

    private String dayFontPath;
    private String monthFontPath;

    private CalendarSettings() {
        //Singleton
    }

    /**
     * A Builder holds no state of its own, so two Builders used one after the other overwrite each
     * other field by field.
     */
    public static class Builder {
        public Builder setDayFontPath(String dayFontPath) {
            instance.dayFontPath = dayFontPath;
            return this;
        }

        public Builder setLocalFlavor(boolean localFlavor) {
            instance.localFlavor = localFlavor;
            return this;
        }

        public CalendarSettings build() {
            return instance;
        }

        public Builder setMonthFontPath(String monthFontPath) {
            instance.monthFontPath = monthFontPath;
            return this;
        }

        public Builder setAsciiDigits(boolean asciiDigits) {
            instance.asciiDigits = asciiDigits;
            return this;
        }

        public Builder setShowLunarDates(boolean showLunarDates) {
            instance.showLunarDates = showLunarDates;
            return this;
        }

        public Builder setShowHijri(boolean showHijri) {
            instance.showHijri = showHijri;
            return this;
        }

        public Builder setShiftedWeekdays(boolean shiftedWeekdays) {
            instance.shiftedWeekdays = shiftedWeekdays;
            return this;
        }

        public Builder setShowSaturdayLabels(boolean showSaturdayLabels) {
            instance.showSaturdayLabels = showSaturdayLabels;
            return this;
        }
    }

    public boolean isLocalFlavor() {
        return localFlavor;
    }

    public boolean isAsciiDigits() {
        return asciiDigits;
    }

    public String getMonthFontPath() {
        return monthFontPath;
    }

    public String getDayFontPath() {
        return dayFontPath;
    }

    public boolean isShowHijri() {
        return showHijri;
    }

    public boolean isShiftedWeekdays() {
        return shiftedWeekdays;
    }

    public boolean isShowSaturdayLabels() {
        return showSaturdayLabels;
    }
}
