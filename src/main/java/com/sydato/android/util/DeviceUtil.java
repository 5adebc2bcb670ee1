package com.sydato.android.util;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings.Secure;

import com.sydato.android.app.activity.settings.Settings;

public class DeviceUtil {

    public static String getDeviceId(Context context) {
        // Android's per-device id, which can change when the device is reset.
        return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
    }

    /**
     * The host that stands for "localhost" in URLs the server hands out: the API server's own.
     */
    public static String getLocalhostIp(Context context) {
        // Only the host is kept, so a scheme or port in the setting is dropped; null when the
        // setting has no host.
        return Uri.parse(Settings.getAPIHost(context)).getHost();
    }
}
