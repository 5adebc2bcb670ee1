package com.sydato.android.util;

public class ComparisonUtil {

    /**
     * Null-safe equality: two nulls are equal, a null and a value are not.
     */
    public static boolean equals(Object a, Object b) {
        // The result rests on a's equals alone, so a's class decides what counts as equal.
        return a == null ? b == null : a.equals(b);
    }
}
