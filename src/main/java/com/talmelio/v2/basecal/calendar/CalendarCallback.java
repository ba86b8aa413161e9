package com.talmelio.v2.basecal.calendar;

/**
 * Callbacks of a calendar page
 */
public interface CalendarCallback
{
    /**
     * Load events for this calendar
     */
    void loadEvents();
    /**
     * Whether the calendar is ready to use
     */
    boolean isReady();
    /**
     * Set selected day when selected
     */
    void setSelectedDay(int dayOfMonth);
}
