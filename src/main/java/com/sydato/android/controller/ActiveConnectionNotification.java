package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeesActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.GlobalsUtil;

import org.json.JSONObject;

/**
 * Someone accepted the user's request to connect; a tap opens the open guide's attendees, where
 * connections are listed.
 */
public class ActiveConnectionNotification extends ConnectionNotification {

    public ActiveConnectionNotification(Context context, JSONObject json, int notificationId) {
        super(context, json, notificationId);
    }

    @Override
    protected int getNotificationIcon() {
        return R.drawable.ic_stat_connected;
    }

    @Override
    protected Intent getConnectionIntent(Context context) {
        Intent intent = new Intent(context, AttendeesActivity.class);
        new GuideParams(GlobalsUtil.GUIDE_ID).setAsExtras(intent);
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
