/*
 * Opens the admin sessions screen for a menu item's guide, passing the guide id and the product
 * identifier looked up in stored guide data.
 */
package com.sydato.android.admin.util;

import android.content.Context;

import com.sydato.android.admin.sessions.activity.AdminSessionsActivity;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.GuidePersistence;
import com.sydato.android.persistence.Persistence;

public class ScheduleAction extends AdminToolsAction {

    public ScheduleAction(GuideMenuItem item, String title) {
        super(item, title);
    }

    @Override
    public void launchAction(Context c) {
        if (Persistence.GUIDE_PERSISTENCE == null || getItem() == null) return;
        GuidePersistence guidePersistence = Persistence.GUIDE_PERSISTENCE.get(getItem().getGuideId());
        // A guide missing from the persistence map skips the launch without any message.
        if (guidePersistence != null) {
            AdminSessionsActivity.start(c, getItem().getGuideId(), guidePersistence.getProductIdentifier(getItem().getGuideId().intValue()));
        }
    }
}
