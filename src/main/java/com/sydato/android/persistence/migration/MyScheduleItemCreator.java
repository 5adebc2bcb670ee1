/*
 * Turns an event and its guide into a My Schedule row, using the values given at construction. The
 * time stamp is the exception: it is read only when toMyScheduleItem runs.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.guide.GuideEvent;

import java.util.concurrent.TimeUnit;

/**
 * Builds the visible My Schedule item of an event: its id is the event's, and the reminder, given
 * in minutes, is stored in milliseconds.
 */
public class MyScheduleItemCreator {

    private final int priorMinutes;
    private final GuideEvent event;
    private final GuideProvider guideProvider;
    private final SystemTimestampProvider timestampProvider;
    /**
     * Supplied by the caller, as Utils does with ScheduleUtil.getNextVersion, so this class never
     * touches the version counter.
     */
    private final long version;

    public MyScheduleItemCreator(int priorMinutes, GuideEvent event, GuideProvider guideProvider,
                                 SystemTimestampProvider timestampProvider, long version) {
        this.priorMinutes = priorMinutes;
        this.event = event;
        this.guideProvider = guideProvider;
        this.timestampProvider = timestampProvider;
        this.version = version;
    }

    public MyScheduleItem toMyScheduleItem() {
        // The reminder goes in as milliseconds, so 15 minutes becomes 900000; the guide id is
        // widened to long, and the item is created not hidden.
        return new MyScheduleItem(event.getId(), (long) guideProvider.getGuideId(), guideProvider.getProductIdentifier(),
                TimeUnit.MINUTES.toMillis(priorMinutes), false, version, timestampProvider.currentTimeMillis(), null);
    }
}
