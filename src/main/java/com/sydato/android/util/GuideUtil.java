/*
 * Runs greenDAO queries against the current guide's database for menu items and sessions,
 * returning null when there is no context or GlobalsUtil.GUIDE is unset.
 */
package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GuideUtil {

    /**
     * Returns the menu items whose purpose equals the given string exactly; the list may be empty,
     * while null means no context or guide.
     */
    public static List<GuideMenuItem> getMenuItemsWithPurpose(Context context, String purpose) {
        QueryBuilder<GuideMenuItem> queryBuilder = null;
        if (context != null && GlobalsUtil.GUIDE != null) {
            queryBuilder = GlobalsUtil.GUIDE.getDatabase(context).getSession().getGuideMenuItemDao().queryBuilder();
            queryBuilder.where(GuideMenuItemDao.Properties.Purpose.eq(purpose));
            return queryBuilder.list();
        }
        return null;
    }

    public static GuideEvent getSession(Context context, long sessionId) {
        QueryBuilder<GuideEvent> guideEventListQueryBuilder;

        if (context != null && GlobalsUtil.GUIDE != null) {
            guideEventListQueryBuilder = GlobalsUtil.GUIDE.getDatabase(context).getSession().getGuideEventDao().queryBuilder();

            guideEventListQueryBuilder.where(GuideEventDao.Properties.Id.eq(sessionId));

            // unique() gives null when no event has the id, and greenDAO throws if more than one
            // does.
            return guideEventListQueryBuilder.unique();
        }

        return null;
    }

    public static boolean isAttendeeMenuEnabled(Context context) {
        // True when at least one menu item has the purpose "Attendees".
        return getMenuItemsWithPurpose(context, "Attendees") != null && getMenuItemsWithPurpose(context, "Attendees").size() > 0;
    }
}
