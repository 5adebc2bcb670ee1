package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.R;

/**
 * The kind of app this build is, from the build_type resource: "normal" (the app of every guide),
 * "standalone" (the app of one guide) or "enterprise" (the app of one organiser's guides).
 */
public class Build {

    private static String getType(Context context) {
        return context.getString(R.string.build_type);
    }

    public static boolean isNormal(Context context) {
        return "normal".equals(getType(context));
    }

    public static boolean isStandalone(Context context) {
        return "standalone".equals(getType(context));
    }

    public static boolean isEnterprise(Context context) {
        return "enterprise".equals(getType(context));
    }

    /**
     * The app's name as a sentence names it.
     */
    public static String getAppNameInSentence(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * What the user is told when a guide's item can't be opened in this app.
     */
    public static String getStringModNotSupported(Context context) {
        return context.getString(R.string.MOD_NOT_SUPPORTED, getAppNameInSentence(context));
    }
}
