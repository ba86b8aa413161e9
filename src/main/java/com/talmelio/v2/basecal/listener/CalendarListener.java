/*
 * Callback interface: implementers receive the new Calendar through onDateChanged.
 */
package com.talmelio.v2.basecal.listener;

import java.util.Calendar;

public interface CalendarListener {
    void onDateChanged(Calendar calendar);
}
