/*
 * Picks the text under a schedule row's start time. Factory holds the shown day, the day's hour
 * offset and a Context, and its get turns a session cursor into a provider by computing the
 * session's Kind and whether it ends on the shown day. The provider's get then returns either the
 * localized all-day string or the end time.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * The line under a row's start time: the end time, or "All day" for a whole-day session and for a
 * session that goes on past the day.
 */
public class DescriptionProvider extends EventTimes {

    private final boolean endsThatDay;

    private DescriptionProvider(Context context, Kind kind, boolean endsThatDay) {
        super(context, kind);
        this.endsThatDay = endsThatDay;
    }

    public String get(LocalDateTime start, LocalDateTime end, LocalDate currentDate, DateTimeZone timeZone) {
        // Any session that Factory found not to end on the shown day also reads All day, not an
        // end time from another day.
        if (kind == Kind.ALL_DAY || !endsThatDay) {
            return context.getString(R.string.ALL_DAY_EVENT);
        }
        // A missing end time yields an empty line.
        return end != null ? DateUtil.getLocalizedTimeString(context, end.toDate()) : "";
    }

    public static class Factory {
        private final LocalDate currentDate;
        private final int hourOffset;
        private final Context context;

        public Factory(LocalDate currentDate, int hourOffset, Context context) {
            this.currentDate = currentDate;
            this.hourOffset = hourOffset;
            this.context = context;
        }

        public DescriptionProvider get(GuideEventCursor event) {
            boolean endsThatDay = ScheduleUtil.isStandardEvent(event, hourOffset)
                    || ScheduleUtil.isEndDay(currentDate, hourOffset, event);
            return new DescriptionProvider(context, kindOf(event, currentDate, hourOffset), endsThatDay);
        }
    }
}
