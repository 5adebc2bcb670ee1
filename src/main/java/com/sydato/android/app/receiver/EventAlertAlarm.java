/*
 * Turns a scheduled event-reminder broadcast into a status-bar notification that opens the event's
 * details. onReceive copies the intent extras into fields, then looks up the guide by product
 * identifier, or by downloaded guide id if that fails. It posts a notification only when a guide
 * is found and guideId is positive. The notification id is the event's database id, which
 * removeEventNotificationAtBar takes to cancel it again.
 */
package com.sydato.android.app.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

public class EventAlertAlarm extends BroadcastReceiver {

    private String eventTitle;
    private String productIdentifier;
    private String eventId;
    private int eventDbId;
    private int guideId;

    @Override
    public void onReceive(Context context, Intent intent) {
        setExtras(intent);

        Guide guide = GuideSet.get().get(productIdentifier);

        if (null == guide) {
            guide = GuideSet.get().getDownloadedWithId(guideId);
        }

        if (null != guide && guideId > 0) {
            int smallIconRes;
            // Builds that are neither standalone nor enterprise get the ic_stat_gb icon; the
            // others use the generic alarm icon.
            if (!Build.isStandalone(context) && !Build.isEnterprise(context)) {
                smallIconRes = R.drawable.ic_stat_gb;
            } else {
                smallIconRes = R.drawable.ic_stat_alarm;
            }

            // The formatted reminder text is used as the ticker, while the notification body shows
            // the bare event title.
            CharSequence contentText = context.getString(R.string.EVENT_REMINDER,
                    eventTitle);

            long when = System.currentTimeMillis();

            CharSequence contentTitle = context.getString(R.string.REMINDER_TITLE);

            Intent openDetails = new Intent(context, EventDetailsActivity.class);
            GuideParams params = new GuideParams(guideId);
            // When the params resolve a guide, it is published globally before the details screen
            // opens.
            if (params.getGuide() != null) {
                GlobalsUtil.setGuide(params.getGuide());
            }
            params.setAsExtras(openDetails);
            openDetails.putExtra("guideId",  guideId);
            openDetails.putExtra("id", eventId);
            openDetails.putExtra("notificationId", eventDbId);
            // PendingIntent matching ignores extras. With request code 0 and FLAG_UPDATE_CURRENT,
            // alarms for different events would share one PendingIntent and overwrite each other's
            // extras; an action per event id keeps them apart.
            openDetails.setAction(String.valueOf(eventDbId));
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    openDetails, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);


            builder.setSmallIcon(smallIconRes)
                    .setTicker(contentText)
                    .setWhen(when)
                    .setDefaults(7)
                    .setAutoCancel(true)
                    .setContentTitle(contentTitle)
                    .setContentText(eventTitle)
                    .setContentIntent(contentIntent);


            Notification notification = builder.build();

            NotificationManagerCompat mNotifyMgr =
                    NotificationManagerCompat.from(context);
            // Using eventDbId as the id means a repeated alarm for the same event replaces its
            // notification instead of adding a second one.
            mNotifyMgr.notify(eventDbId, notification);
        }
    }

    private void setExtras(Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            eventTitle = data.getString("eventTitle");
            productIdentifier = data.getString("productIdentifier");
            eventId = data.getString("id");
            eventDbId = data.getInt("eventDbId");
            // A missing guideId extra reads as -1, which fails the guideId > 0 check in onReceive.
            guideId = data.getInt("guideId", -1);
        }
    }

    /**
     * Pass the event's database id to remove the notification posted for it.
     */
    public static void removeEventNotificationAtBar(Context context, int id){
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
        mNotifyMgr.cancel(id);
    }
}
