package com.talmelio.v2.basecal.calendar2;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;

public class DateCodec
{
    private static final DateCodec instance;

    /**
     * The UTF-16 code unit of the character.
     */
    public int charCode(final char ch) {
        return ch;
    }
    
    static {
        instance = new DateCodec();
    }

    /**
     * Year×1000 + day of year, e.g. 2024-02-01 → 2024032. Unique per day because the day of year
     * is at most 366.
     */
    public int dayKey(final Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Same value as dayKey for (y, zero-based m, d), built from the zero-padded day of year:
     * (2024, 1, 1) → "2024"+"032".
     */
    public long toDayKey(int y, int m, int d) {
        Calendar tCal = Calendar.getInstance();
        tCal.set(y, m, d,0,0,0);
        return Long.valueOf(y + String.format(Locale.ENGLISH, "%03d", tCal.get(Calendar.DAY_OF_YEAR))).longValue();
    }
    
    private DateCodec() {
    }
    
    public static DateCodec getInstance() {
        return DateCodec.instance;
    }
    
    /**
     * Prefix, then a century letter ('A' + century − 18), then the year in the century without
     * padding, then 'A' + month. Example: (2024, 0) → "20C24A"; 2005 gives "5", not "05".
     */
    public String code20(final int y, final int m) {
        return "20" + (char) (y / 100 - 18 + 65) + y % 100 + (char) (m + 65);
    }

    public String code22(final int y, final int m) {
        return "22" + (char) (y / 100 - 18 + 65) + y % 100 + (char) (m + 65);
    }
    
    public String code26(final int y, final int m) {
        return "26" + (char) (y / 100 - 18 + 65) + y % 100 + (char) (m + 65);
    }
    
    /**
     * Same layout, but the century offset is 12: year 1430 → 'C'.
     */
    public String code22Alt(final int y, final int m) {
        return "22" + (char)(y / 100 - 12 + 65) + y % 100 + (char)(m + 65);
    }
    
    public String encodeCodeAlt(final int y, final int m) {
        return "0" + (char)(y / 100 - 12 + 65) + y % 100 + (char)(m + 65);
    }
    
    public String encodeYearMonth(final int y, final int m) {
        return "0" + (char)(y / 100 - 18 + 65) + y % 100 + (char)(m + 65);
    }
    
    public String monthCodePattern(final int m) {
        return "21" + (char)(m + 65) + "%";
    }
    
    public String pattern20(final int y, final int m) {
        return "20" + (char)(y / 100 - 18 + 65) + y % 100 + (char)(m + 65) + "%";
    }
    
    public int toCharCode(final int n) {
        return n + 65;
    }
    
    public String monthCode(final int m) {
        return "21" + (char)(m + 65);
    }
    
    public String monthCode27(final int m) {
        return "27" + (char)(m + 65);
    }
    
    /**
     * Takes the character at index if it is 'A' or above, otherwise the one before it. With index 0
     * and a non-letter, the index is −1 and the call throws.
     */
    public int charCodeAt(final String str, final int index) {
        return (str.toCharArray()[index] >= 'A') ? str.toCharArray()[index] : str.toCharArray()[index - 1];
    }
    
    /**
     * Reverses encodeYearMonth's year: "0C24A" → 'C' − 65 + 18 = 20 centuries, plus the digits
     * between the century letter and the month letter, 24 → 2024; "0C5A" gives 2005.
     */
    public int parseYearCode(final String s) {
        return (s.charAt(1) - 65 + 18) * 100 + Integer.valueOf(s.substring(2, s.length() - 1));
    }
    
    public int parseYearCodeAlt(final String s) {
        return (s.charAt(1) - 65 + 12) * 100 + Integer.valueOf(s.substring(2, s.length() - 1));
    }
    
    /**
     * Parses from index when the character there is below 'A' or nothing follows it, otherwise from
     * index + 1. Example: ("20C24A15", 5) → 15.
     */
    public int parseTrailingNumber(final String s, final int index) {
        final char c = s.toCharArray()[index];
        final String substring = s.substring(index + 1);
        return Integer.valueOf(TextUtils.isEmpty(substring) | (c < 65) ? s.substring(index) : substring);
    }
}
