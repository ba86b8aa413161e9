package com.talmelio.v2.help.format;

import java.util.Calendar;

/**
 * returns 'date string' label when given a Calendar
 */
public interface DateLabeler {

    /**
     * Used by loadHolidays to build the label stored for each holiday.
     */
    String format(Calendar calendar);
}
