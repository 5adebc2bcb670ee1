package com.sydato.android.util;

public class StringUtil {

    /**
     * Cuts text longer than maxLength to maxLength characters, the last being an ellipsis.
     */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // "abcdef" at 4 gives "abc…". A maxLength of 1 or less gives the ellipsis alone.
        return text.substring(0, Math.max(0, maxLength - 1)) + "\u2026";
    }
}
