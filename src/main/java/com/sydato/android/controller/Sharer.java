package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Shares a piece of content as text through the app the user picks, and tracks the share.
 */
public class Sharer {

    public interface Shareable {
        String getShareMessage();

        String getTitle();

        String getContent();

        TrackerEvent getTrackerEvent();
    }

    private final Context mContext;

    public Sharer(Context context) {
        mContext = context;
    }

    /**
     * The share message titles the app chooser, the title becomes the subject and the content the
     * text.
     */
    public void share(Shareable shareable) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareable.getTitle())
                .putExtra(Intent.EXTRA_TEXT, shareable.getContent());
        Intent chooser = Intent.createChooser(intent, shareable.getShareMessage());
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
        AnalyticsTrackerUtil.trackEvent(shareable.getTrackerEvent());
    }
}
