/*
 * Reads and writes single long or boolean values in SharedPreferences. The shorter overloads use
 * one name as both the file name and the key, so each such preference lives in its own private
 * file. Writes and removals do nothing when the context is null or a name is empty. Reads then
 * fall back to -1 or false, which also stand for a missing key.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesUtil {

    /**
     * Chooses the typed putter in setPreference; the value must be a boxed Long or Boolean to
     * match.
     */
    public static enum PREF_TYPE {
        LONG,
        BOOLEAN
    }

    public static <T> void setPreference(Context context, String prefFileName, T value, PREF_TYPE type) {
        setPreference(context, prefFileName, prefFileName, value, type);
    }

    public static <T> void setPreference(Context context, String prefFileName, String key,
                                         T value, PREF_TYPE type) {
        if (context == null || TextUtils.isEmpty(prefFileName) || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences pref = getPreferenceFile(context, prefFileName);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();

            // A value whose type does not match the chosen PREF_TYPE puts nothing, and the editor
            // is still applied with no changes.
            switch (type) {
                case LONG:
                    if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    }

                    break;

                case BOOLEAN:
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    }

                    break;
            }

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }

    }

    public static void unSetPreference(Context context, String prefFileName) {
        unSetPreference(context, prefFileName, prefFileName);
    }

    public static void unSetPreference(Context context, String prefFileName, String key) {
        if (context == null || TextUtils.isEmpty(prefFileName) || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences pref = getPreferenceFile(context, prefFileName);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            // commit() writes synchronously; its boolean result is ignored.
            editor.commit();
        }
    }

    public static long getLongPreference(Context context, String key) {
        return getLongPreference(context, key, key) ;
    }

    public static long getLongPreference(Context context, String filename, String key) {
        // -1 doubles as "absent", so a stored -1 cannot be told apart from a missing key; the same
        // holds for false in getBooleanPreference.
        long result = -1;

        SharedPreferences pref = getPreferenceFile(context, filename);

        if (pref != null) {
            result = pref.getLong(key, -1);
        }

        return result;
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return getBooleanPreference(context, key, key);
    }

    public static boolean getBooleanPreference(Context context, String filename, String key) {
        boolean result = false;

        SharedPreferences pref = getPreferenceFile(context, filename);

        if (pref != null) {
            result = pref.getBoolean(key, false);
        }

        return result;
    }

    private static SharedPreferences getPreferenceFile(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }

        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
