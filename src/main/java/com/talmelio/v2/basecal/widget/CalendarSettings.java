package com.talmelio.v2.basecal.widget;

/**
 * One shared instance: every Builder writes to it and build() returns it, so settings already
 * handed out change too. Fields a Builder leaves unset keep their earlier values, not defaults.
 */
public class CalendarSettings {

    private static final CalendarSettings instance = new CalendarSettings();

    private boolean regionalEnglishNav;
    private boolean showHolidays;
    private boolean showLunarDates;

    private boolean showWeekNumbers;
    private boolean showSolarTerms;
    private boolean showAnniversaries;

    private String title;
    private String subtitle;

    private CalendarSettings() {
        //Singleton
    }

    /**
     * Holds no state of its own; each setter writes straight into the shared instance.
     */
    public static class Builder {
        public Builder setTitle(String title) {
            instance.title = title;
            return this;
        }

        public Builder setRegionalEnglishNav(boolean regionalEnglishNav) {
            instance.regionalEnglishNav = regionalEnglishNav;
            return this;
        }

        public CalendarSettings build() {
            return instance;
        }

        public Builder setSubtitle(String subtitle) {
            instance.subtitle = subtitle;
            return this;
        }

        public Builder setShowHolidays(boolean showHolidays) {
            instance.showHolidays = showHolidays;
            return this;
        }

        public Builder setShowLunarDates(boolean showLunarDates) {
            instance.showLunarDates = showLunarDates;
            return this;
        }

        public Builder setShowWeekNumbers(boolean showWeekNumbers) {
            instance.showWeekNumbers = showWeekNumbers;
            return this;
        }

        public Builder setShowSolarTerms(boolean showSolarTerms) {
            instance.showSolarTerms = showSolarTerms;
            return this;
        }

        public Builder setShowAnniversaries(boolean showAnniversaries) {
            instance.showAnniversaries = showAnniversaries;
            return this;
        }
    }

    public boolean isRegionalEnglishNav() {
        return regionalEnglishNav;
    }

    public boolean isShowHolidays() {
        return showHolidays;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowWeekNumbers() {
        return showWeekNumbers;
    }

    public boolean isShowSolarTerms() {
        return showSolarTerms;
    }

    public boolean isShowAnniversaries() {
        return showAnniversaries;
    }
}
