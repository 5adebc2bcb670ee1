/*
 * Turns incoming message pushes into one notification unless a static flag blocks it. disable and
 * enable flip that flag, and clearNotification removes the notification and the builder's stored
 * messages.
 */
package com.sydato.android.app.activity.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;

import com.calroto.sdk.messaging.Message;

/**
 * Shows a message from another user as a notification, unless a chat room is in front.
 */
public class MessagingPushReceiver extends BroadcastReceiver {

    /**
     * A single fixed id, so each new push replaces the current notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1000;
    /**
     * Shared by all receivers in the process; disable and enable ignore their context.
     */
    private static boolean enabled = true;

    public static void disable(Context context) {
        enabled = false;
    }

    public static void enable(Context context) {
        enabled = true;
    }

    public static void clearNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        MessagingNotificationBuilder.clearStoredNotifications();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey());
        Uri conversationId = intent.getParcelableExtra("layer-conversation-id");
        // A push without alert text or conversation id is dropped, as is any push while disabled.
        if (enabled && text != null && conversationId != null) {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID,
                    new MessagingNotificationBuilder(context, conversationId, text).buildNotification());
        }
    }
}
