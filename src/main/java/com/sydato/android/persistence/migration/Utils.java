package com.sydato.android.persistence.migration;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.Alert;
import com.sydato.android.AlertDao;
import com.sydato.android.DaoSession;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

public class Utils {

    /**
     * Moves the alerts of older versions into My Schedule: each alert of a downloaded guide's
     * session becomes a visible item with the alert's reminder, and its alarm is set again under
     * the session's id. Every alert is removed, with its old alarm.
     */
    public static void migrateToSyncDb(Context context) {
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        AlertDao alertDao = session.getAlertDao();
        List<Alert> alerts = alertDao.loadAll();
        // With no alerts, this returns without a sync.
        if (alerts.isEmpty()) {
            return;
        }
        for (Alert alert : alerts) {
            // The old alarm is cancelled for every alert, including alerts that are not moved.
            ScheduleUtil.cancelOldEventAlertAlarm(context, alert);
            Guide guide = GuideSet.get().get(alert.getProductIdentifier());
            String eventId = alert.getEventIdString();
            // Only numeric event ids of downloaded guides are moved; the rest are only deleted.
            if (guide != null && !TextUtils.isEmpty(eventId) && TextUtils.isDigitsOnly(eventId)) {
                GuideEvent event = guide.getDatabase(context).getSession().getGuideEventDao().load(Long.valueOf(eventId));
                if (event != null) {
                    // A missing reminder becomes 0 minutes.
                    int prior = alert.getAlertTime() == null ? 0 : alert.getAlertTime();
                    // insertOrReplace: an event already in My Schedule takes the alert's reminder
                    // and a new version.
                    session.getMyScheduleItemDao().insertOrReplace(new MyScheduleItemCreator(prior, event,
                            new GuideGuideProvider(guide), new SystemTimestampProvider(),
                            ScheduleUtil.getNextVersion(context)).toMyScheduleItem());
                    ScheduleUtil.createEventAlertAlarm(context, alert, guide.getSummary().dateTimeZone.toTimeZone(), guide.getGuideId());
                }
            }
            // Each alert is deleted only after its item is stored. A stop midway leaves the
            // remaining alerts to move on the next run.
            alertDao.delete(alert);
        }
        // One sync covers every moved item.
        ScheduleUtil.syncUp(context);
    }
}
