package com.sydato.android.persistence;

import android.content.Context;

/**
 * How far the user's schedule import from an outside system has come: 0 not started, 1 waiting,
 * 2 finished.
 * A guide's change is announced under the key that makeChangeEventKey gives.
 */
public class MysSessionState {

    private static final String PREFS = "MysSessionState";

    private final Context context;

    public MysSessionState(Context context) {
        this.context = context;
    }

    public void setSetupState(int state) {
        // apply writes in the background, but the new state reads back at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("setupState", state).apply();
    }

    public static String makeChangeEventKey(int guideId) {
        // For example, guide 12 gives MYS_CHANGE_12.
        return "MYS_CHANGE_" + guideId;
    }
}
