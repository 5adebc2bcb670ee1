/*
 * Compares the device's API level with a given one, either strictly or inclusively.
 */
package com.sydato.android.util;

import android.os.Build;

public class ApiLevel {

    public static boolean above(int level) {
        return Build.VERSION.SDK_INT > level;
    }

    public static boolean aboveEq(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
