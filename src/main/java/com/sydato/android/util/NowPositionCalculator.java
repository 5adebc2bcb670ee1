package com.sydato.android.util;

import android.database.Cursor;

import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;

import org.joda.time.DateTimeZone;

import java.util.List;

/**
 * Finds the row of a session list that is "now": the first session that has not ended yet.
 */
public class NowPositionCalculator {

    private final Cursor cursor;
    private final List<ScheduleRowData> rowData;
    private final DateTimeZone timeZone;

    public NowPositionCalculator(Cursor cursor, List<ScheduleRowData> rowData, DateTimeZone timeZone) {
        this.cursor = cursor;
        this.rowData = rowData;
        this.timeZone = timeZone;
    }

    /**
     * The row's index, or -1 when every session is over.
     */
    public int calculate() {
        if (cursor == null || rowData == null) {
            return -1;
        }
        // Read once, so every row is measured against the same moment.
        long now = System.currentTimeMillis();
        // Stops at the shorter of the list and the cursor. The same index must name the same
        // session in both.
        for (int row = 0; row < rowData.size() && row < cursor.getCount(); row++) {
            GuideEventCursor event = new GuideEventCursor(cursor, row);
            // Dates are taken in the guide's time zone before the interval is read.
            event.setDates(timeZone);
            // A session ending exactly now counts as over. One under way is "now".
            if (event.getInterval().getEndMillis() > now) {
                return row;
            }
        }
        return -1;
    }
}
