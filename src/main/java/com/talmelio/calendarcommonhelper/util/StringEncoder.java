/*
 * Turns text into a URL-safe Base64 token through a stateless eager singleton.
 */
package com.talmelio.calendarcommonhelper.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a text as URL-safe Base64 of its UTF-8 bytes, one line without padding, so it can travel
 * as a plain token (the billing developer payload).
 */
public class StringEncoder {
    private static StringEncoder instance = new StringEncoder();

    private StringEncoder() {
    }

    public static StringEncoder getInstance() {
        return instance;
    }

    public String encode(String text) {
        // Naming UTF-8 keeps the token independent of the device charset. The flags give one line
        // with no '=' padding and use '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
