package com.talmelio.basecal;

import android.content.Context;

import com.talmelio.calendarcommonhelper.BengaliDigits;

import java.util.Calendar;
import java.util.Locale;

/**
 * Helper class to format different parts of the date. Use this to format month,
 * day, time etc.
 */
public class DateFormatter {

	public final static String[] MONTH_NAMES = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	public final static String[] DAY_NAMES = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

    private static DateFormatter INSTANCE = new DateFormatter();

    /**
     * Default costructor for singleton class
     */
    private DateFormatter() {}

    /**
     * Get the instance of this class
     *
     * @return Instance of DateFormatter
     */
    public static DateFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * Format the given integer
     */
    private String formatLocalizedNumber(Context ctx, int n) {
        // Pads to two digits with a localized leading zero: 5 becomes the BengaliDigits forms of 0
        // and 5, while 12 is formatted as is. Expects n to be 0 or more.
        if (n > 9) {
            return BengaliDigits.formatInt(n, ctx);
        } else {
            return BengaliDigits.formatInt(0, ctx) + BengaliDigits.formatInt(n, ctx);
        }
    }

    /**
     * Format time in 24Hr or 12Hr based on the given flag.
     *
     * @return Formatted Time
     */
    public String formatTime(Context ctx, boolean is24Hr, Calendar cal) {
        // In 12-hour mode the hour is not padded and hour 0 shows as 12. Minutes are always two
        // digits. For example, 00:05 gives 12:05 (12-hour) or 00:05 (24-hour), and 13:07 gives
        // 1:07 or 13:07. No AM/PM marker is added.
        int hr;
        if (is24Hr) {
            hr = cal.get(Calendar.HOUR_OF_DAY);
        } else {
            hr = cal.get(Calendar.HOUR);
        }
        int mn = cal.get(Calendar.MINUTE);
        String hrStr = "";
        if (is24Hr) {
            hrStr = formatLocalizedNumber(ctx, hr);
        } else {
            if (hr == 0) {
                hrStr = BengaliDigits.formatInt(12, ctx);
            } else {
                hrStr = BengaliDigits.formatInt(hr, ctx);
            }
        }
        return hrStr + ":" + formatLocalizedNumber(ctx, mn);
    }

    /**
     * Format time in 24Hr or 12Hr based on the given flag. Always format Hour and
     * Minute in English language with 2 digit format. Apply '0' as prefix, if
     * the value of Hour, Minute is single digit number (between 0-9 range).
     *
     * @return - Formatted English Time
     */
    public String formatClockEnglish(boolean is24Hr, Calendar cal) {
        // Unlike formatTime, the 12-hour hour is padded too, e.g. 09:30 gives "09:30" and midnight
        // gives "12:00". Locale.ENGLISH keeps ASCII digits whatever the device locale is.
        int hr;
        if (is24Hr) {
            hr = cal.get(Calendar.HOUR_OF_DAY);
        } else {
            hr = cal.get(Calendar.HOUR);
        }

        String hrStr;
        if (is24Hr) {
            hrStr = String.format(Locale.ENGLISH, "%02d", hr);
        } else {
            if (hr == 0) {
                hrStr = String.format(Locale.ENGLISH, "%02d", 12);
            } else {
                hrStr = String.format(Locale.ENGLISH, "%02d", hr);
            }
        }
        int mn = cal.get(Calendar.MINUTE);
        String mnStr = String.format(Locale.ENGLISH, "%02d", mn);

        return hrStr + ":" + mnStr;
    }

    /**
     * Format time in 24Hr or 12Hr based on the given flag. Always format Hour and
     * Minute in English language Digits with 2 digit format. Apply '0' as prefix, if
     * the value of Hour, Minute is single digit number (between 0-9 range).
     *
     * @return - Formatted English Time
     */
    public String formatClockDigits(boolean is24Hr, Calendar cal) {
        // Gives the same output as formatClockEnglish for the same arguments.
        int hr;
        if (is24Hr) {
            hr = cal.get(Calendar.HOUR_OF_DAY);
        } else {
            hr = cal.get(Calendar.HOUR);
        }

        String hrStr;
        if (is24Hr) {
            hrStr = String.format(Locale.ENGLISH, "%02d", hr);
        } else {
            if (hr == 0) {
                hrStr = String.format(Locale.ENGLISH, "%02d", 12);
            } else {
                hrStr = String.format(Locale.ENGLISH, "%02d", hr);
            }
        }
        int mn = cal.get(Calendar.MINUTE);
        String mnStr = String.format(Locale.ENGLISH, "%02d", mn);

        return hrStr + ":" + mnStr;
    }

}
