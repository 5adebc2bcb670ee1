package com.sydato.android.stetho;

import android.content.Context;

/**
 * The app's hook for the Stetho debug bridge, which only debug builds carry; in this build there
 * is no bridge to start.
 */
public class Stetho {

    /**
     * Empty: calling it has no effect and needs no setup.
     */
    public static void initialize(Context context) {
    }
}
