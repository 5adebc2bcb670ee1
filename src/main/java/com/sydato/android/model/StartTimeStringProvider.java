/*
 * Built like HeaderProvider: the Factory classifies each cursor row with the inherited kindOf and
 * returns a provider for it, whose get formats the row's start time through DateUtil.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.util.DateUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * The start time a row shows: none for a whole-day or continuing session.
 */
public class StartTimeStringProvider extends EventTimes {

    private StartTimeStringProvider(Context context, Kind kind) {
        super(context, kind);
    }

    public String get(LocalDateTime start, LocalDateTime end, LocalDate currentDate, DateTimeZone timeZone) {
        // Non-standard rows get the empty string rather than null, so a caller can put the result
        // straight into a view, and standard rows format only the start.
        return kind == Kind.STANDARD ? DateUtil.getLocalizedTimeString(context, start.toDate()) : "";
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

        /**
         * A new provider per row, since each row can have a different kind.
         */
        public StartTimeStringProvider get(GuideEventCursor event) {
            return new StartTimeStringProvider(context, kindOf(event, currentDate, hourOffset));
        }
    }
}
