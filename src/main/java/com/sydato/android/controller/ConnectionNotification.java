/*
 * Posts a system notification for a connection push payload, then re-posts it with the sender's
 * avatar once that image loads. The constructor builds the notification from the payload text and
 * the subclass's icon and intent. show posts it and, when meta holds an avatar, has Picasso load
 * the image into this object as its Target. onBitmapLoaded then re-posts under the same id,
 * replacing the first notification.
 */
package com.sydato.android.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sydato.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONObject;

public abstract class ConnectionNotification implements Target {
    private Context context;

    private JSONObject json;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    /**
     * Shared by both posts, so the avatar version replaces the plain one.
     */
    private int notificationId;

    public ConnectionNotification(Context context, JSONObject json, int notificationId) {
        this.context = context;
        this.json = json;
        this.notificationId = notificationId;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Defaults 3 is sound plus vibration. The request code is the clock's low 32 bits, so
        // notifications built at different times keep separate PendingIntents.
        this.builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setTicker(getMessage(context,json))
                .setContentTitle(getMessage(context,json))
                .setContentText(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setDefaults(3)
                .setLights(context.getResources().getColor(R.color.notification_led), 2000, 1000)
                .setContentIntent(PendingIntent.getActivity(
                        context,
                        (int) (System.currentTimeMillis() & ~0L),
                        getConnectionIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT
                ));
    }

    public void show() {
        notificationManager.notify(notificationId, builder.build());

        try {
            // A missing meta object throws here, and the empty catch then leaves the plain
            // notification as it is.
            String url = this.json.optJSONObject("meta").optString("avatar");
            if (!TextUtils.isEmpty(url)) {
                url = "http:" + url;
                int size = context.getResources().getDimensionPixelSize(R.dimen.notification_icon);
                Picasso.with(context).load(url).resize(size,size).into(this);
            }
        } catch (Exception ignore) { }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        builder
            .setLargeIcon(bitmap)
            .setDefaults(0);

        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onBitmapFailed(Drawable drawable) { }

    @Override
    public void onPrepareLoad(Drawable drawable) { }

    protected abstract int getNotificationIcon();
    protected abstract Intent getConnectionIntent(Context context);

    /**
     * The default title and ticker are the payload's m field, or empty when it is absent.
     */
    protected String getMessage(Context context, JSONObject payload) {
        return payload.optString("m");
    }
}
