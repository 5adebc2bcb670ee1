/*
 * Registers the device with Google Cloud Messaging, then posts the registration id and the
 * channels to the API host's push devices address. Both steps run inside a queued Task, so
 * subscribe returns at once and the work happens later. An IOException from either step, or a
 * response with a failing status, ends the task with Cancelled.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.network.Task;

import java.io.IOException;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Push through Google Cloud Messaging: the device registers for an id, and the API host is told
 * the channels that id listens to.
 */
public class GcmPush extends Push {

    /**
     * Null until the task's registration call answers; it is set before the post, so it keeps its
     * value even if the post to the API host then fails.
     */
    private String registrationId;

    public GcmPush(Context context) {
        super(context);
    }

    @Override
    public void subscribe(final Set<String> channels) {
        new Task<Void>() {
            @Override
            protected Void execute() throws Cancelled {
                try {
                    registrationId = GoogleCloudMessaging.getInstance(getContext())
                            .register(getContext().getString(R.string.gcm_project_number));
                    // The channels travel as one comma-joined field, e.g. the set {"news", "a1"}
                    // is sent as "news,a1", in the set's iteration order.
                    FormBody body = new FormBody.Builder()
                            .add("registration_id", registrationId)
                            .add("channels", TextUtils.join(",", channels))
                            .build();
                    Request request = new Request.Builder()
                            .url(Settings.getAPIHost(getContext()) + "/api/push/devices/")
                            .post(body)
                            .build();
                    // The try-with-resources closes the response, releasing its connection,
                    // whether the status check passes or throws.
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            throw new Cancelled();
                        }
                    }
                } catch (IOException e) {
                    throw new Cancelled();
                }
                return null;
            }
        }.queue();
    }

    @Override
    public String getRegID() {
        return registrationId;
    }
}
