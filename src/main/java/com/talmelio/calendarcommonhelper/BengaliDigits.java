/*
 * Turns numbers into strings whose digits come from a localized digit array in app resources. Each
 * method first renders the number with ASCII digits, using Locale.ENGLISH wherever a format string
 * is applied. It then replaces each character by indexing the array with the character minus '0'.
 * Callers must therefore pass formats whose output holds only digits, minus signs and, for the
 * decimal form, dots.
 */
package com.talmelio.calendarcommonhelper;

import android.content.Context;

import java.util.Locale;

public class BengaliDigits {


    /**
     * Example: -3.5f with "%.1f" gives "-3.5", which becomes a minus sign, array entry 3, a dot
     * and entry 5; the dot and the minus pass through as they are.
     */
    public static String formatDecimal(float value, String format, Context ctx) {
        String digits = String.format(Locale.ENGLISH, format, value);
        String[] bengaliDigits = ctx.getResources().getStringArray(AppResources.ArrayIds.bengali_digits);
        char[] digChar = digits.toCharArray();
        StringBuilder builder = new StringBuilder();
        char dot = '.';
        for (char c : digChar) {
            if (c == dot) {
                builder.append(".");
                continue;
            }
            if (c == '-') {
                builder.append("-");
                continue;
            }
            builder.append(bengaliDigits[c - '0']);
        }
        return builder.toString();
    }

    /**
     * String.valueOf yields only ASCII digits and an optional leading minus, so every other
     * character can index the digit array directly.
     */
    public static String formatInt(int value, Context ctx) {
        String[] bengaliDigits = ctx.getResources().getStringArray(AppResources.ArrayIds.bengali_digits);
        char[] digChar = String.valueOf(value).toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c : digChar) {
            if (c == '-') builder.append("-");
            else
                builder.append(bengaliDigits[c - '0']);
        }
        return builder.toString();
    }

    /**
     * Example: 7 with "%02d" gives "07", mapped to entries 0 and 7; the pattern's output must hold
     * only digits and a minus sign.
     */
    public static String formatIntPattern(int value, String pattern, Context ctx) {
        String digits = String.format(Locale.ENGLISH, pattern, value);
        String[] bengaliDigits = ctx.getResources().getStringArray(AppResources.ArrayIds.bengali_digits);
        char[] digChar = digits.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c : digChar) {
            if (c == '-') builder.append("-");
            else builder.append(bengaliDigits[c - '0']);
        }
        return builder.toString();
    }

    public static String formatLong(long value, Context ctx) {
        String[] bengaliDigits = ctx.getResources().getStringArray(AppResources.ArrayIds.bengali_digits);
        char[] digChar = String.valueOf(value).toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c : digChar) {
            if (c == '-') builder.append("-");
            else
                builder.append(bengaliDigits[c - '0']);
        }
        return builder.toString();
    }
}
