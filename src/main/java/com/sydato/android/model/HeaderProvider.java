/*
 * Factory is made once per list with the day shown, an hour offset and a context, and its get
 * classifies each cursor row through the inherited kindOf, wrapping that kind in a provider whose
 * get builds the row's Header. Every non-standard kind shares one header, while standard rows get
 * one header per start minute.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.util.DateUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * The section a session goes under on a day's list: whole-day and continuing sessions under "All
 * day" at the top, the others under their start time.
 */
public class HeaderProvider extends EventTimes {

    private HeaderProvider(Context context, Kind kind) {
        super(context, kind);
    }

    /**
     * The id is the start's minute of the day, so sessions starting in the same minute share a
     * section: a 9:30 start gives 34200000 / 60000 = 570. Non-standard rows get -1, which no
     * minute of the day can be, so "All day" never merges with a timed section.
     */
    public Header get(LocalDateTime start, LocalDateTime end, LocalDate currentDate, DateTimeZone timeZone) {
        if (kind != Kind.STANDARD) {
            return new Header(context.getString(R.string.ALL_DAY_EVENT), -1L);
        }
        return new Header(DateUtil.getLocalizedTimeString(context, start.toDate()), start.getMillisOfDay() / 60000);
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
         * The kind comes from the row, the day and the offset through kindOf, and each call makes
         * a new provider.
         */
        public HeaderProvider get(GuideEventCursor event) {
            return new HeaderProvider(context, kindOf(event, currentDate, hourOffset));
        }
    }
}
