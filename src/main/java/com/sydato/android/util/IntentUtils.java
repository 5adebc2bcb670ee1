package com.sydato.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.guide.GuideMenuItem;

/**
 * Opens a menu item's link in the app made for it, where the device has that app.
 */
public class IntentUtils {

    /**
     * Must match the package the system reports for the app, or the launch check and setPackage
     * both miss it.
     */
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

    public static boolean shouldLaunchWithYoutubeApp(Context context, GuideMenuItem item) {
        String host = getHost(item);
        // Any host ending in youtube.com, such as m.youtube.com, counts, and so does exactly
        // youtu.be. The app must also be installed with a launchable activity.
        return (host.endsWith("youtube.com") || host.equals("youtu.be"))
                && context.getPackageManager().getLaunchIntentForPackage(YOUTUBE_PACKAGE) != null;
    }

    /**
     * False when the app could not be opened.
     */
    public static boolean launchWithYoutubeApp(Context context, GuideMenuItem item) {
        return launch(context, item, YOUTUBE_PACKAGE);
    }

    public static boolean shouldLaunchWithGooglePlusApp(GuideMenuItem item) {
        // Only the exact host matches. getHost never returns null, so no check is needed here.
        return getHost(item).equals("plus.google.com");
    }

    /**
     * Without the app, the link opens in whatever the device has for it.
     */
    public static void launchWithGooglePlusApp(Context context, GuideMenuItem item) {
        if (!launch(context, item, GOOGLE_PLUS_PACKAGE)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
        }
    }

    private static boolean launch(Context context, GuideMenuItem item, String packageName) {
        try {
            // setPackage limits the view to that one app. When it lacks a handler, this throws
            // instead of offering other apps.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())).setPackage(packageName));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static String getHost(GuideMenuItem item) {
        // A null url and a url without a host both come out as no host, so every host test is
        // simply false.
        String host = item.getUrl() != null ? Uri.parse(item.getUrl()).getHost() : null;
        return host != null ? host : "";
    }
}
