package com.sydato.android.model;

import android.database.Cursor;

import org.joda.time.DateTimeZone;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Picked rows of a list whose rows and cursor rows share their indexes.
 */
public class MyScheduleDataImpl implements MyScheduleData {

    private final List<Integer> positions;
    private final Cursor cursor;
    private final List<ScheduleRowData> rowData;
    private final DateTimeZone timeZone;

    public MyScheduleDataImpl(List<Integer> positions, Cursor cursor, List<ScheduleRowData> rowData, TimeZone timeZone) {
        this.positions = positions;
        this.cursor = cursor;
        this.rowData = rowData;
        this.timeZone = DateTimeZone.forTimeZone(timeZone);
    }

    @Override
    public List<Integer> getPositions() {
        return positions;
    }

    /**
     * When the row's session starts, in the guide's time zone.
     */
    @Override
    public Date getStartDate(int rowIndex) {
        // The cursor's start is a local time with no zone; placing it in the guide's zone gives
        // the right instant whatever the device's zone.
        return new GuideEventCursor(cursor, rowIndex).getLocalStartTime().toDateTime(timeZone).toDate();
    }

    @Override
    public long getEventId(int rowIndex) {
        // rowData and the cursor must be indexed alike, or the id and the start belong to
        // different sessions.
        return rowData.get(rowIndex).eventId;
    }
}
