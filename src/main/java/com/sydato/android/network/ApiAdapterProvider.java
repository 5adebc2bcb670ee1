package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.settings.Settings;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the APIs whose calls return a retrofit2 Call, on the app's API host.
 */
public class ApiAdapterProvider {

    public static Retrofit get(Context context) {
        // retrofit2 needs a base URL ending in "/", and relative paths such as "api/ratings/"
        // resolve under it.
        return new Retrofit.Builder()
                .baseUrl(Settings.getAPIHost(context) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
