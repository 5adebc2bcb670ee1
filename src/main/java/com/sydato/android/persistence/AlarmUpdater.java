/*
 * Reads the guide's My Schedule items from the app database, filtered by the GuideProvider's guide
 * id, and either cancels the reminder of each or, in update, looks each item up among the
 * downloaded guide's events to set or cancel its reminder. item.getId() serves both as the event
 * id to load and as the id passed to ScheduleUtil.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The reminders of one guide's My Schedule: set again from the stored items, or all cancelled.
 */
public class AlarmUpdater {

    private final Context context;
    private final GuideProvider guideProvider;

    public AlarmUpdater(Context context, GuideProvider guideProvider) {
        this.context = context;
        this.guideProvider = guideProvider;
    }

    /**
     * A new app session per call, so each pass reads the items as they are now.
     */
    private List<MyScheduleItem> items() {
        return new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao().queryBuilder()
                .where(MyScheduleItemDao.Properties.GuideId.eq(guideProvider.getGuideId())).list();
    }

    public void cancelAll() {
        for (MyScheduleItem item : items()) {
            // No event name is passed here, because cancelAll loads no events; only the item id
            // and product identifier are given.
            ScheduleUtil.cancelEventAlertAlarm(context, item.getId(), null, guideProvider.getProductIdentifier());
        }
    }

    /**
     * Visible items get their reminder set again, hidden ones have theirs cancelled.
     */
    public void update() {
        Guide guide = GuideSet.get().getDownloadedWithId(guideProvider.getGuideId());
        if (guide == null) {
            // A guide that is not downloaded has no events to load, so nothing is changed, not
            // even a cancel.
            return;
        }
        GuideEventDao events = guide.getDatabase(context).getSession().getGuideEventDao();
        for (MyScheduleItem item : items()) {
            GuideEvent event = events.load(item.getId());
            if (event == null) {
                // An item whose event is no longer in the guide is skipped, and whatever reminder
                // it had is left as it is.
                continue;
            }
            if (Boolean.TRUE.equals(item.getHidden())) {
                ScheduleUtil.cancelEventAlertAlarm(context, item.getId(), event.getName(), guideProvider.getProductIdentifier());
            } else {
                // The event's times are set in the guide's time zone before the alarm is built
                // from them.
                event.setDates(guide.getSummary().dateTimeZone);
                // getPrior is in milliseconds and becomes whole minutes by truncation, so 90000 ms
                // gives 1 minute.
                ScheduleUtil.createEventAlertAlarm(context, (int) TimeUnit.MILLISECONDS.toMinutes(item.getPrior()), event,
                        guideProvider.getProductIdentifier(), guideProvider.getGuideId());
            }
        }
    }
}
