package com.talmelio.v2.basecal.model;

/**
 * Marks a month page that the grid adapter belongs to; BaseCalendarFragment implements it.
 */
public interface CalendarMarker {
}
