package com.sydato.android.controller.sync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Versions of one kind of synced record. Every local change takes the next local version; records
 * above the last version synced up are still to be sent, and the server's version last synced down
 * is where the next download starts.
 */
abstract class VersionManager {

    private static final String PREFS = "sync_versions";

    private final String name;

    VersionManager(String name) {
        this.name = name;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized long getNextVersion(Context context) {
        long next = prefs(context).getLong(name + "_local", 0L) + 1;
        prefs(context).edit().putLong(name + "_local", next).commit();
        return next;
    }

    public long getLastSyncedUp(Context context) {
        return prefs(context).getLong(name + "_synced_up", 0L);
    }

    public void setLastSyncedUp(Context context, long version) {
        prefs(context).edit().putLong(name + "_synced_up", version).commit();
    }

    public long getLastSyncedDown(Context context) {
        return prefs(context).getLong(name + "_synced_down", 0L);
    }

    public void setLastSyncedDown(Context context, long version) {
        prefs(context).edit().putLong(name + "_synced_down", version).commit();
    }

    public void clearLastSyncedUp(Context context) {
        prefs(context).edit().remove(name + "_synced_up").commit();
    }

    public void clearLastSyncedDown(Context context) {
        prefs(context).edit().remove(name + "_synced_down").commit();
    }
}
