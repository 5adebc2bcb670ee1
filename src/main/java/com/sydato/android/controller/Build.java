package com.sydato.android.controller;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.GuidesActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.io.IOException;

/**
 * The kind of app this build is, from the build_type resource: "normal" (the app of every guide),
 * "standalone" (the app of one guide) or "enterprise" (the app of one organiser's guides), whose
 * guide the build_guide resource names.
 */
public class Build {

    private final Context context;

    private Build(Context context) {
        this.context = context;
    }

    public static Build getBuild(Context context) {
        return new Build(context);
    }

    /**
     * Gets the app ready to open, off the main thread: a build of one guide downloads that guide
     * when the device doesn't have it yet, if it can.
     */
    public void initializeBuild() {
        String productIdentifier = context.getString(R.string.build_guide);
        // Only a build of one guide downloads. It does so only when build_guide is set and the
        // guide isn't on the device yet.
        if (!isNormal(context) && !TextUtils.isEmpty(productIdentifier) && GuideSet.get().get(productIdentifier) == null) {
            try {
                // The download blocks until it ends, which is why this runs off the main thread.
                GuideSet.download(context.getApplicationContext(), productIdentifier);
            } catch (IOException e) {
                // Opened without its guide, the app shows the guides screen.
            }
        }
    }

    /**
     * Opens the first screen: the app of every guide, and a build whose guide is missing, show
     * the guides on the device; a build of one guide opens that guide.
     */
    public void launchApp() {
        // The app of every guide never opens a guide directly, even when build_guide is set.
        Guide guide = isNormal(context) ? null : GuideSet.get().get(context.getString(R.string.build_guide));
        if (guide != null) {
            ContainerActivity.goHome(context, guide.getGuideId());
        } else {
            GuidesActivity.start(context, false);
        }
    }

    public static String getPlatformId(Context context) {
        // The same value on every build. The context is not read.
        return "android";
    }

    public static String getAppId(Context context) {
        return context.getString(R.string.app_id);
    }

    private static String getType(Context context) {
        // A build_type other than the three known ones makes isNormal, isStandalone and
        // isEnterprise all false.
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
