// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.internal.utils;

import android.util.Log;

public final class Logging {

    private static final String TAG = "Messaging";

    public static void log(int priority, String message) {
        Log.println(priority, TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void log(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
