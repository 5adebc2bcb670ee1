package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.util.ScheduleUtil;

import org.joda.time.LocalDate;

/**
 * How a session lies on the day a list shows: a whole-day session, one that goes on from an
 * earlier day, or a session of that day. A day starts hourOffset hours after midnight.
 */
abstract class EventTimes {

    enum Kind { ALL_DAY, CONTINUING, STANDARD }

    final Context context;
    final Kind kind;

    EventTimes(Context context, Kind kind) {
        this.context = context;
        this.kind = kind;
    }

    static Kind kindOf(GuideEventCursor event, LocalDate currentDate, int hourOffset) {
        // All-day is checked first and wins over the other tests.
        if (event.getAllDay()) {
            return Kind.ALL_DAY;
        }
        // A session that is not standard and is shown on a day after its first is continuing; its
        // first day counts as standard.
        if (!ScheduleUtil.isStandardEvent(event, hourOffset) && !ScheduleUtil.isFirstDay(currentDate, hourOffset, event)) {
            return Kind.CONTINUING;
        }
        return Kind.STANDARD;
    }
}
