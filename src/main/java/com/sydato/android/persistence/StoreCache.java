package com.sydato.android.persistence;

import android.content.Context;

/**
 * Sets up, anew, the stores that Persistence keeps per guide; stores of guides that changed are
 * then read again.
 */
public class StoreCache {

    public static void initialize(Context context) {
        // The application context is kept, so stores never hold on to an activity.
        Persistence.initialize(context.getApplicationContext());
    }
}
