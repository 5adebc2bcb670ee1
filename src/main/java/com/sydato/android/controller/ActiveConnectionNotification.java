package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.R;

import org.json.JSONObject;

/**
 * Someone accepted the user's request to connect; a tap opens the open guide's attendees, where
 * connections are listed.
 */
public class ActiveConnectionNotification extends InboundConnectionNotification {

    public ActiveConnectionNotification(Context context, JSONObject json, int notificationId) {
        super(context, json, notificationId);
    }

    /**
     * Everything but the icon comes from InboundConnectionNotification.
     */
    @Override
    protected int getNotificationIcon() {
        return R.drawable.ic_stat_connected;
    }
}
