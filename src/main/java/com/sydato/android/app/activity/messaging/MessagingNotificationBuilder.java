/*
 * Builds one grouped inbox-style notification that summarizes unread chat messages. A static map
 * keeps the latest text for each conversation Uri, so it is shared by all builders and survives
 * between calls. Each buildNotification call records its message and lists every stored text.
 * Message strings are expected in the "sender: text" form from getFormattedNotificationMessage,
 * and the sender and body are split back out of that form. Tapping opens the chat when only one
 * conversation is pending, or the conversation list otherwise.
 */
package com.sydato.android.app.activity.messaging;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.util.ApiLevel;

import java.util.HashMap;
import java.util.Map;

public class MessagingNotificationBuilder {

    private static final String GROUP_KEY_MESSAGING = "group_key_messaging";
    private static final String PATTERN_SENDER_MESSAGE_SEPARATOR = ":";

    /**
     * Holds one entry per conversation, so a newer message replaces the older one. HashMap gives
     * no ordering, so the inbox lines follow map iteration order, not arrival order.
     */
    private static Map<Uri, String> messagingNotifications = new HashMap<>();

    private final Uri currentConversationId;
    private final String currentMessage;
    private final Context context;

    public static void clearStoredNotifications() {
        messagingNotifications.clear();
    }

    /**
     * Removing one conversation means the next summary no longer lists or counts it.
     */
    public static void clearStoredNotfification(Uri conversationId) {
        messagingNotifications.remove(conversationId);
    }

    public MessagingNotificationBuilder(Context context, Uri currentConversationId, String currentMessage) {
        this.currentConversationId = currentConversationId;
        this.currentMessage = currentMessage;
        this.context = context;
    }

    public static String getFormattedNotificationMessage(String sender, String message) {
        // For example, sender "Ann" and message "hi" give "Ann: hi", the shape that getSender and
        // getContentText parse.
        return sender + PATTERN_SENDER_MESSAGE_SEPARATOR + " " + message;
    }

    @SuppressLint("NewApi")
    public Notification buildNotification() {

        // Stored before the title, lines and intent are computed, so all of them include this
        // message.
        messagingNotifications.put(currentConversationId, currentMessage);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(getBigTitleText());

        for(String message : messagingNotifications.values())
            inboxStyle.addLine(message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Build.isNormal picks between the two status icons.
        builder.setSmallIcon(Build.isNormal(context) ? R.drawable.ic_stat_gb : R.drawable.ic_stat_chat)
                .setColor(context.getResources().getColor(R.color.navbar_icon_primary))
                .setCategory("msg")
                .setTicker(currentMessage)
                .setContentTitle((CharSequence) getTitleText())
                .setContentText((CharSequence) getContentText(currentMessage))
                .setStyle(inboxStyle)
                .setGroup(GROUP_KEY_MESSAGING)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setDeleteIntent(getDeleteIntent())
                .setContentIntent(createIntentAction(currentConversationId));

        // Priority and an empty vibration pattern are set only on API level 16 and above.
        if(ApiLevel.aboveEq(android.os.Build.VERSION_CODES.JELLY_BEAN)) {
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setVibrate(new long[0]);
        }

        return builder.build();
    }

    private String getBigTitleText() {
        int numberMessages = messagingNotifications.size();

        String summaryText;

        // One stored conversation shows that sender as the title; two or more show the count
        // string, for example with 3.
        if (numberMessages == 1) {
            summaryText = this.getSender(currentMessage);
            if(TextUtils.isEmpty(summaryText)) {
                summaryText = context.getString(R.string.UNKNOWN);
            }
        } else if (numberMessages > 1) {
            summaryText = context.getString(R.string.MESSAGING_NOTIFICATION_NEW_MESSAGES, messagingNotifications.size());
        } else {
            summaryText = context.getString(R.string.UNKNOWN);
        }

        return summaryText;
    }

    private String getTitleText() {
        String sender = getSender(currentMessage);

        if(TextUtils.isEmpty(sender)) {
            sender = context.getString(R.string.UNKNOWN);
        }

        return sender;
    }

    // Message text is everything after the first separator
    private String getContentText(String message) {
        try {
            String[] extractedMessage = message.split(PATTERN_SENDER_MESSAGE_SEPARATOR, 2);
            if (extractedMessage.length > 1) {
                message = extractedMessage[1].trim();
            }
        } catch (NullPointerException e) {
            // Use default message
        }

        return message;
    }

    // Considering Sender as the first section in the delimited message
    private String getSender(String message) {
        String sender = "";

        try {
            // Splits on every colon and keeps the first piece trimmed: "Ann: hi" gives "Ann". Text
            // without a colon becomes its own sender, and null gives an empty sender.
            String[] splittedFormattedMessage = message.split(PATTERN_SENDER_MESSAGE_SEPARATOR);
            if(splittedFormattedMessage.length > 0) {
                sender = splittedFormattedMessage[0].trim();
            }
        } catch (NullPointerException e) {
            // No message, no sender
        }

        return sender;
    }

    private PendingIntent createIntentAction(Uri conversationId) {
        Intent intent;

        // The decision uses the stored map size, not the current message: with exactly one pending
        // conversation the tap opens that chat directly.
        if(messagingNotifications.size() == 1) {
            intent = new Intent(context, ChatRoomActivity.class);
            // This literal must match ChatRoomActivity's private conversation-id key.
            intent.putExtra("layer-conversation-id", conversationId);
            intent.putExtra(ChatRoomActivity.CONTEXT_ORIGIN, "notification");
        } else {
            intent = new Intent(context, MessagingActivity.class);
        }

        intent.putExtra("PushNotificationLaunched", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Keeps the low 32 bits of the clock as a request code, so each build gets a distinct
        // PendingIntent and older extras are not reused; for example 0x18F00000001 gives 1.
        final int intentId = (int) (System.currentTimeMillis() & 0xFFFFFFFFL);

        return PendingIntent.getActivity(context, intentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent getDeleteIntent() {
        Intent intent = new Intent(context, MessagingCancelNotificationReceiver.class);
        intent.setAction("com.sydato.android.MESSAGING_NOTIFICATION_CANCELLED");
        intent.addCategory(context.getPackageName());

        // Uses the fixed request code 0, so each build replaces the previous delete intent instead
        // of adding another.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
