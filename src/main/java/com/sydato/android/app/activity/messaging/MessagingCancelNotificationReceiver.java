package com.sydato.android.app.activity.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The user dismissed the message notification: its messages are forgotten.
 */
public class MessagingCancelNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the stored messages are cleared; the user has already dismissed the notification
        // itself.
        MessagingNotificationBuilder.clearStoredNotifications();
    }
}
