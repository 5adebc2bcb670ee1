/*
 * Acts on the rows selected in a schedule list. addMySchedules finds the downloaded guide by id,
 * loads each selected event from its database, sets the event's dates in the guide's time zone,
 * and passes the event to ScheduleUtil.setAlarm with the reminder minutes. removeSchedules finds
 * the guide by product identifier and removes only the events that are currently in My Schedule,
 * then syncs once. Both methods skip rows whose event is no longer in the database and finish by
 * broadcasting "MY_SCHEDULE_ITEM" so views reload.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

/**
 * Adds the chosen rows' sessions to My Schedule, or takes them out, and tells the views.
 */
public class MySchedulesModifier {

    public static void addMySchedules(MyScheduleData data, Context context, GuideProvider guideProvider, int minutes) {
        // The guide must be downloaded; a null guide throws on the next line.
        Guide guide = GuideSet.get().getDownloadedWithId(guideProvider.getGuideId());
        GuideEventDao dao = guide.getDatabase(context).getSession().getGuideEventDao();
        for (Integer position : data.getPositions()) {
            GuideEvent event = dao.load(data.getEventId(position));
            if (event != null) {
                // The event's dates are set in the guide's own zone before the alarm is computed
                // from them.
                event.setDates(guide.getSummary().dateTimeZone);
                ScheduleUtil.setAlarm(minutes, event, guideProvider, context);
            }
        }
        new BroadcastMessageManager(context).sendMessage("MY_SCHEDULE_ITEM");
    }

    public static void removeSchedules(MyScheduleData data, Context context, String productIdentifier) {
        Guide guide = GuideSet.get().get(productIdentifier);
        GuideEventDao dao = guide.getDatabase(context).getSession().getGuideEventDao();
        for (Integer position : data.getPositions()) {
            GuideEvent event = dao.load(data.getEventId(position));
            // The membership check skips events that were never added, so only real My Schedule
            // entries are removed.
            if (event != null && ScheduleUtil.isAddedToMySchedule(context, event.getId())) {
                ScheduleUtil.removeSchedule(context, event, productIdentifier);
            }
        }
        // A single sync after the loop sends all removals together, not one sync per row.
        ScheduleUtil.syncUp(context);
        new BroadcastMessageManager(context).sendMessage("MY_SCHEDULE_ITEM");
    }
}
