package com.sydato.android.app.activity.minapp;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydato.android.app.activity.settings.Settings;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Whether the API host still serves this version of the app, and what to tell the user when it
 * does not. Without an answer the app counts as compatible, so that it starts offline.
 */
public class Compatibility {

    public final boolean isCompatible;
    public final String message;

    private Compatibility(boolean isCompatible, String message) {
        this.isCompatible = isCompatible;
        this.message = message;
    }

    /**
     * Blocks while it asks the API host.
     */
    public static Compatibility getCompatibility(Context context) {
        int version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown version is sent as 0.
            version = 0;
        }
        // Version 57, for example, asks for /api/app/compatibility/?platform=android&version=57.
        Request request = new Request.Builder()
                .url(Settings.getAPIHost(context) + "/api/app/compatibility/?platform=android&version=" + version)
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                // A body that is not a JSON object, or one without "compatible", throws a
                // RuntimeException. The catch below takes it, and the app counts as compatible.
                JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                return new Compatibility(answer.get("compatible").getAsBoolean(),
                        answer.has("message") ? answer.get("message").getAsString() : null);
            }
        } catch (IOException | RuntimeException e) {
            // No answer: the app goes on as compatible.
        }
        // Also reached on any answer that is not successful.
        return new Compatibility(true, null);
    }
}
