package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;

import de.greenrobot.dao.c.i;
import de.greenrobot.dao.c.k;

import java.util.List;

public class GuideUtil {

    /**
     * This returns null when there is no context or no guide, and otherwise a list that may be
     * empty.
     */
    public static List<GuideMenuItem> getMenuItemsWithPurpose(Context context, String purpose) {
        i<GuideMenuItem> queryBuilder = null;
        if (context != null && GlobalsUtil.GUIDE != null) {
            queryBuilder = GlobalsUtil.GUIDE.getDatabase(context).getSession().getGuideMenuItemDao().queryBuilder();
            queryBuilder.a(GuideMenuItemDao.Properties.Purpose.a(purpose), new k[0]);
            return queryBuilder.c();
        }
        return null;
    }

    public static GuideEvent getSession(Context context, long sessionId) {
        i<GuideEvent> guideEventListQueryBuilder;

        if (context != null && GlobalsUtil.GUIDE != null) {
            guideEventListQueryBuilder = GlobalsUtil.GUIDE.getDatabase(context).getSession().getGuideEventDao().queryBuilder();

            guideEventListQueryBuilder.a(GuideEventDao.Properties.Id.a(sessionId), new k[0]);

            Object search = guideEventListQueryBuilder.e();
            // The instanceof check already rejects null, and any other object type also gives
            // null.
            return search != null && search instanceof GuideEvent ? (GuideEvent) search : null;
        }

        return null;
    }

    public static boolean isAttendeeMenuEnabled(Context context) {
        // This runs the query twice. A null result and an empty result both mean the menu is
        // disabled.
        return getMenuItemsWithPurpose(context, "Attendees") != null && getMenuItemsWithPurpose(context, "Attendees").size() > 0;
    }
}
