/*
 * Chooses between a Parse and a GCM push backend in static state, hands out a shared instance, and
 * keeps the device subscribed to the right channels. A backend must be picked with useParse,
 * useGCM or checkForPlayServices before get is called; otherwise get returns an uncached
 * ParsePush. refresh builds the channel set from the app id, the signed-in user and every guide
 * with push enabled, then passes it to the subclass's subscribe. Once initialize has registered
 * with EventBus, each GuideSetUpdated event triggers refresh.
 */
package com.sydato.android.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.receiver.PushReceiver;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.persistence.PushPreferences;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Util;
import com.parse.ParseBroadcastReceiver;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public abstract class Push {
    private final Context context;
    private final PushPreferences prefs;

    public static final int PARSE = 1;
    public static final int GOOGLE_CLOUD_MESSAGING = 1 << 1;

    /**
     * 0 means no backend is chosen yet; PARSE and GOOGLE_CLOUD_MESSAGING are distinct bits.
     */
    private static int pushImplementation = 0;
    private static Push ourInstance = null;

    public static void useParse(Context context) {
        pushImplementation = PARSE;
        setParseReceiverEnabled(context, true);
    }

    public static void useGCM(Context context) {
        pushImplementation = GOOGLE_CLOUD_MESSAGING;
        setParseReceiverEnabled(context, false);
    }

    public static int getPushImplementation() {
        return pushImplementation;
    }

    public static Push get(Context context) {
        switch (pushImplementation) {
            case PARSE:
                // The first instance created is kept and returned by later calls.
                ourInstance = ourInstance == null ? new ParsePush(context) : ourInstance;
                break;
            case GOOGLE_CLOUD_MESSAGING:
                ourInstance = ourInstance == null? new GcmPush(context) : ourInstance;
                break;
            default:
                return new ParsePush(context);
        }
        return ourInstance;
    }

    public void initialize(Context context) {
        try {
            // Any registration exception is swallowed, so repeated calls do not fail.
            EventBus.getDefault().register(this);
        } catch (Exception ignore) {
        }
    }

    public static void checkForPlayServices(Context context) {
        if (Util.isGooglePlayServicesAvailable(context)) {
            useGCM(context);
        } else {
            useParse(context);
        }
    }

    /**
     * EventBus delivers GuideSetUpdated events here by this method's name and parameter type.
     */
    public void onEvent(GuideSetUpdated evt) {
        refresh();
    }

    /**
     * Example: user id 42 with enabled guides 7 and 9 gives the app channel plus gu42, g7 and g9;
     * the set drops duplicates.
     */
    public void refresh() {
        Set<String> set = new HashSet<String>();
        set.add(makeAppChannel(getContext()));
        if (!TextUtils.isEmpty(makeUserChannel())) {
            set.add(makeUserChannel());
        }
        for (Guide guide : GuideSet.get()) {
            int guideId = guide.getGuideId();
            if (prefs.isPushEnabled(guideId)) {
                set.add(makeGuideChannel(guide.getGuideId()));
            }
        }

        subscribe(set);
    }

    public abstract void subscribe(Set<String> channels);

    public abstract String getRegID();

    protected Context getContext() {
        return context;
    }

    protected Push(Context context) {
        this.context = context;
        this.prefs = new PushPreferences(context);
    }

    private static String makeAppChannel(Context context) {
        return "a" + context.getString(R.string.app_id);
    }

    private static String makeUserChannel() {
        String userId = GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getId() : null;
        // Null when no user is signed in or the id is empty, so refresh leaves this channel out.
        return !TextUtils.isEmpty(userId) ? "gu" + userId : null;
    }

    public static String makeGuideChannel(int guideId) {
        return "g" + guideId;
    }

    private static void setParseReceiverEnabled(Context context, boolean enabled) {
        // Enabling restores the manifest's default state rather than forcing the receivers on.
        int setting = enabled ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager pm = context.getPackageManager();

        try {
            // Separate try blocks, so a failure for one receiver still lets the other change.
            pm.setComponentEnabledSetting(new ComponentName(context, PushReceiver.class), setting, PackageManager.DONT_KILL_APP);
        } catch (Exception ignore) { }

        try {
            pm.setComponentEnabledSetting(new ComponentName(context, ParseBroadcastReceiver.class), setting, PackageManager.DONT_KILL_APP);
        } catch (Exception ignore) { }
    }
}
