package com.sydato.android.ui.view;

import android.app.Activity;
import android.view.ContextMenu;

import com.sydato.android.R;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import java.util.concurrent.TimeUnit;

/**
 * The reminder menu of a session being added to My Schedule: each item's id is its reminder in
 * minutes before the start, and only reminders still ahead are offered.
 */
public class ContextMenuMethods {

    public static final int REMINDER_GROUP = 1;

    /**
     * Minutes: up to an hour, then a day (1440) and a week (10080).
     */
    private static final int[] REMINDER_MINUTES = {10, 15, 30, 60, 60 * 24, 60 * 24 * 7};

    public static void addContextMenuItems(Activity activity, ContextMenu menu, GuideEvent event) {
        menu.setHeaderTitle(R.string.EVENT_MAKE_REMINDER_TITLE);
        // Item id 0 stands for no reminder.
        menu.add(REMINDER_GROUP, 0, 0, R.string.NONE);
        for (int minutes : REMINDER_MINUTES) {
            if (ScheduleUtil.isReminderInFuture(event, GuideSet.get().getDownloadedWithId(event.getGuideId().intValue())
                    .getSummary().dateTimeZone, TimeUnit.MINUTES.toMillis(minutes))) {
                // The id and order are both the minutes, so items are sorted from the shortest
                // reminder and a click's id gives the reminder.
                menu.add(REMINDER_GROUP, minutes, minutes, ScheduleUtil.getAlarmText(minutes, activity));
            }
        }
    }
}
