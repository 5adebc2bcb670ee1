package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.settings.Settings;

import retrofit.RestAdapter;

public class ApiUtil {

    /**
     * The older account API, on the app's API host.
     */
    public static AccountApi newApi(Context context) {
        // The host is read on each call, so a changed setting applies to the next API made.
        return new RestAdapter.Builder()
                .setEndpoint(Settings.getAPIHost(context))
                .build()
                .create(AccountApi.class);
    }
}
