package com.sydato.android.controller;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;

import java.util.ArrayList;
import java.util.Set;

/**
 * Push through Parse: this install is saved on the Parse server with the channels it listens to.
 */
public class ParsePush extends Push {

    private static boolean initialized;

    public ParsePush(Context context) {
        super(context);
        synchronized (ParsePush.class) {
            if (!initialized) {
                Parse.initialize(new Parse.Configuration.Builder(context.getApplicationContext())
                        .applicationId(context.getString(R.string.parse_app_id))
                        // The library sends the client key with every request, and fails on none.
                        .clientKey(context.getString(R.string.parse_client_key))
                        .server(Settings.getHost("https://push.service.example/") + "parse/")
                        .build());
                initialized = true;
            }
        }
    }

    @Override
    public void subscribe(Set<String> channels) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("channels", new ArrayList<>(channels));
        installation.saveInBackground();
    }

    @Override
    public String getRegID() {
        return ParseInstallation.getCurrentInstallation().getInstallationId();
    }
}
