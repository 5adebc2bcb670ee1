package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which pushes the user takes: a guide's, and those about connections; all of them unless turned
 * off.
 */
public class PushPreferences {

    private final SharedPreferences preferences;

    public PushPreferences(Context context) {
        preferences = context.getSharedPreferences("PushPreferences", Context.MODE_PRIVATE);
    }

    public boolean isPushEnabled(int guideId) {
        // There is one key per guide; for example, guide 12 reads guide_12. An unset key means on.
        return preferences.getBoolean("guide_" + guideId, true);
    }

    public boolean isConnectionPushEnabled() {
        return preferences.getBoolean("connections", true);
    }
}
