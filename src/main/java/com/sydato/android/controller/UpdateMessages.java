/*
 * Runs as a Task: execute fetches an inbox's messages from the API host, stores the raw JSON body
 * in the "inbox_messages" preferences under a guide-and-inbox key, and returns it. getMessages
 * reads that stored string back and parses it with Gson into AdminPost objects, so messages can be
 * shown without a network call. A failing status or an IOException ends the task with Cancelled
 * and leaves the stored copy as it was.
 */
package com.sydato.android.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.network.Task;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the messages of a guide's inbox, newest first, and keeps them for the message screen.
 */
public class UpdateMessages extends Task<String> {

    private static final String PREFERENCES = "inbox_messages";

    private final Context context;
    private final int guideId;
    private final int inboxId;

    protected UpdateMessages(int guideId, int inboxId, Context context) {
        this.context = context.getApplicationContext();
        this.guideId = guideId;
        this.inboxId = inboxId;
    }

    public static UpdateMessages fromGuideId(int guideId, int inboxId, Context context) {
        return new UpdateMessages(guideId, inboxId, context);
    }

    @Override
    protected String execute() throws Cancelled {
        // For example, guide 12 and inbox 3 give the API host +
        // "/api/guides/12/inboxes/3/messages/".
        Request request = new Request.Builder()
                .url(Settings.getAPIHost(context) + "/api/guides/" + guideId + "/inboxes/" + inboxId + "/messages/")
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new Cancelled();
            }
            // The body is stored unparsed; malformed JSON only shows up when getMessages parses
            // it.
            String messages = response.body().string();
            // commit blocks until the write is done, so the stored copy exists before execute
            // returns.
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(key(guideId, inboxId), messages).commit();
            return messages;
        } catch (IOException e) {
            throw new Cancelled();
        }
    }

    /**
     * The inbox's messages as last fetched, newest first; none before the first fetch.
     */
    public static List<AdminPost> getMessages(Context context, int guideId, int inboxId) {
        String messages = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key(guideId, inboxId), null);
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return messages != null ? Arrays.asList(new Gson().fromJson(messages, AdminPost[].class))
                : Collections.<AdminPost>emptyList();
    }

    private static String key(int guideId, int inboxId) {
        // For example, guide 12 and inbox 3 give "12:3"; the colon keeps guide 1 with inbox 23
        // ("1:23") apart from it.
        return guideId + ":" + inboxId;
    }
}
