package com.sydato.android.model;

import java.util.Date;
import java.util.List;

/**
 * Rows of a session list picked to add to or remove from My Schedule, by row index.
 */
public interface MyScheduleData {

    /**
     * Indexes of the picked rows, as the other methods take them.
     */
    List<Integer> getPositions();

    Date getStartDate(int rowIndex);

    long getEventId(int rowIndex);
}
