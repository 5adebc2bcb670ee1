package com.sydato.android.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.controller.sync.MyScheduleItemAsyncEdge;
import com.sydato.android.controller.sync.TodoListResourceAsyncEdge;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.network.ExternalSyncTimeout;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.PushPreferences;
import com.sydato.android.sync.LikeSync;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private final JSONObject json;
    private final Context context;

    /**
     * Used when t is missing or not an integer, which sends the payload to the generic branch.
     */
    private static final int UNKNOWN_PUSH_TYPE = -1;
    private static final int INBOUND_CONNECTION = 1;
    private static final int ACTIVE_CONNECTION = 2;
    private static final int CONNECTION_UPDATE = 3;
    private static final int TODO_ITEM_UPDATE = 4;
    private static final int MY_SCHEDULE_ITEM_UPDATE = 5;
    private static final int EXTERNAL_SYNC_COMPLETED = 6;
    private static final int USER_LIKE_UPDATE = 7;
    public static final int MESSAGING_NEW_MESSAGE = 8;

    private static final Pattern PATTERN_GUIDE_ID = Pattern.compile(".*://guide/([0-9]+)/.*");
    /**
     * Plain notification ids count up from 100, one per call of getNextNotificationId, so new
     * notifications do not replace earlier ones.
     */
    private static int nextNotificationId = 100;
    public static int getNextNotificationId() { return nextNotificationId++; }

    public static PushMessage fromJson(JSONObject json, Context context) {
        return new Factory(context).fromJson(json);
    }

    public void handlePush() {
        String userId = GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getId() : null;

        int pushType = json.optInt("t", UNKNOWN_PUSH_TYPE);

        if (pushType == ACTIVE_CONNECTION
                || pushType == INBOUND_CONNECTION
                || pushType == CONNECTION_UPDATE) {
            // A missing r falls back to NO_USER_ID, and with no signed-in user equals(null) is
            // false, so nothing is shown in those cases.
            if (json.optString("r", "NO_USER_ID").equals(userId)
                    && new PushPreferences(context).isConnectionPushEnabled()) {

                // Type 3 passes the check above but yields null here, so it shows nothing.
                ConnectionNotification notification = getConnectionNotification(pushType);
                if (notification != null) {
                    notification.show();
                }
            }

        } else if (pushType == TODO_ITEM_UPDATE) {
            TodoListResourceAsyncEdge.getInstance(context).syncDown();

        } else if (pushType == MY_SCHEDULE_ITEM_UPDATE) {
            MyScheduleItemAsyncEdge.getInstance(context).syncDown();
            if (shouldDisplayNotification(json)) {
                Guide guide = getGuide();
                // The guide name is the title and the message is the text.
                showNotification(guide, getGuideName(guide), json.optString("m"));
            }

        } else if (pushType == EXTERNAL_SYNC_COMPLETED) {
            // m must itself hold a JSON object such as {"guide_id":12}. Otherwise the
            // RuntimeException escapes handlePush; a missing guide_id reads as 0.
            int guideId = getMessageAsJSONObject(json).optInt("guide_id");
            ExternalSyncTimeout.cancel(guideId);
            new MysSessionState(context).setSetupState(2);
            new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
        } else if (pushType == USER_LIKE_UPDATE) {
            LikeSync.syncLikes(context);
        } else if (!TextUtils.isEmpty(json.optString("m"))) {
            Guide guide = getGuide();
            showNotification(guide, getGuideName(guide), json.optString("m"));
        }

    }

    protected Context getContext() {
        return context;
    }

    protected PushMessage(JSONObject json, Context context) {
        this.json = json;
        this.context = context;

        // Runs for every payload, before handlePush and whether or not it is called.
        checkForInbox();
    }

    private void checkForInbox() {
        String uri = json.optString("u");
        // The letter test is a cheap filter applied before the full regex match.
        if (uri != null && uri.contains("m")) {
            Matcher matcher = PATTERN_GUIDE_ID.matcher(uri);
            if (matcher.matches()) {
                try {
                    int guideId = Integer.parseInt(matcher.group(1));
                    // A missing or non-numeric i query parameter throws here and is only logged,
                    // so nothing is queued.
                    int messageId = Integer.parseInt(Uri.parse(uri).getQueryParameter("i"));
                    UpdateMessages.fromGuideId(guideId, messageId, context).queue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Notification makeNotification(Guide guide, String title, String text) {
        Intent in = getIntent();
        // The extras tell the launched screen that it came from a notification and, when known,
        // which guide it belongs to.
        in.putExtra("PushNotificationLaunched", true);
        if (guide != null) {
            in.putExtra("guideId", guide.getGuideId());
        }

        // The ticker always uses the raw m field, whatever title and text are passed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(Build.isNormal(context)
                        ? R.drawable.ic_stat_gb
                        : R.drawable.ic_notification_calendar)
                .setColor(context.getResources().getColor(R.color.navbar_icon_primary))
                .setTicker(json.optString("m"))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(
                        context,
                        (int) (System.currentTimeMillis() & ~0L),
                        in,
                        PendingIntent.FLAG_UPDATE_CURRENT
            ));

        Bitmap icon = getGuideIcon(guide);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }

        return builder.build();
    }

    private Intent getIntent() {
        Intent intent = UriLauncher.getIntent(getData().toString(),context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Uri getData() {
        return Uri.parse(json.has("u") ? json.optString("u") : "gb://");
    }

    private Guide getGuide() {
        try {
            List<String> segments = getData().getPathSegments();
            if (segments.size() > 0) {
                // A non-numeric first segment throws and is logged, and the method returns null.
                int guideId = Integer.valueOf(segments.get(0));
                // Only guides in the current set are returned; others yield null, so the title
                // falls back to the app name.
                if (GuideSet.get().contains(guideId)) {
                    return GuideSet.get().getDownloadedWithId(guideId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getGuideName(Guide guide) {
        return guide != null ? guide.getName() : context.getString(R.string.app_name);
    }


    private Bitmap getGuideIcon(Guide guide) {

        if (guide != null)
            try {
                // The guide's bundled logo becomes the large icon; any failure just leaves it out.
                return guide.getBundle().getBitmap("logo.png");
            } catch (Exception e) {
                e.printStackTrace();
            }

        return null;
    }

    /**
     * Only LauncherNotFoundException, from a link that no screen opens, is caught here; a Toast
     * needs a looper thread.
     */
    private void showNotification(Guide guide, String title, String text) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(getNextNotificationId(), makeNotification(guide, title, text));
        } catch (UriLauncher.LauncherNotFoundException e) {
            Toast.makeText(context, "Bad Uri", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the inbound and active types build a notification, and each takes a fresh id from the
     * shared counter.
     */
    private ConnectionNotification getConnectionNotification(int type) {
        ConnectionNotification notification = null;
        switch (type) {
            case INBOUND_CONNECTION:
                notification = new InboundConnectionNotification(context, json, getNextNotificationId());
                break;
            case ACTIVE_CONNECTION:
                notification = new ActiveConnectionNotification(context, json, getNextNotificationId());
                break;
        }
        return notification;
    }

    private static JSONObject getMessageAsJSONObject(JSONObject json) {
        try {
            String message = json.optString("m");
            return new JSONObject(message);
        } catch (JSONException e) {
            // Wraps the checked exception so callers need not declare it.
            throw new RuntimeException(e);
        }
    }

    private static boolean shouldDisplayNotification(JSONObject json) {
        // Only disp equal to 1 shows a notification; a missing field reads as 0.
        return json.optInt("disp") == 1;
    }

    private static class Factory {
        private final Context context;

        private PushMessage fromJson(JSONObject json) {
            return new PushMessage(json, context);
        }

        private Factory(Context context) {
            this.context = context;
        }
    }
}
