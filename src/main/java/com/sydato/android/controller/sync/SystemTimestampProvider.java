package com.sydato.android.controller.sync;

/**
 * The time that sync records carry: the device's clock.
 */
public class SystemTimestampProvider {

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
