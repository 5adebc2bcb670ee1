/*
 * Opens the admin notification screen for a menu item's guide. It reads the notification number
 * from the item's URL and the product identifier from the stored data for that guide.
 */
package com.sydato.android.admin.util;

import android.content.Context;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.admin.notifications.activity.AdminNotificationActivity;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.GuidePersistence;
import com.sydato.android.persistence.Persistence;

public class NotificationAction extends AdminToolsAction {

    public NotificationAction(GuideMenuItem item, String title) {
        super(item, title);
    }

    @Override
    public void launchAction(Context c) {
        // With no item or no loaded guide data there is nothing to open, so the call returns
        // silently.
        if (getItem() == null || Persistence.GUIDE_PERSISTENCE == null) return;
        Uri url = Uri.parse(getItem().getUrl());
        GuidePersistence guidePersistence = Persistence.GUIDE_PERSISTENCE.get(getItem().getGuideId());
        if (guidePersistence != null) {
            try {
                // A missing or non-numeric "i" query parameter makes parseInt throw
                // NumberFormatException. That exception is logged to Crashlytics instead of the
                // activity starting.
                AdminNotificationActivity.start(c, getItem().getGuideId(),
                        Integer.parseInt(url.getQueryParameter("i")),
                        guidePersistence.getProductIdentifier(getItem().getGuideId().intValue()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }
}
