/*
 * Holds one session row's display values in final fields, all set once through the constructor, so
 * binding a row needs no further cursor reads. headerTextString and headerId go together, and rows
 * with equal headerId fall under one section.
 */
package com.sydato.android.model;

import android.text.TextUtils;

import com.sydato.android.app.activity.guide.details.session.EventLimitedData;

import java.util.List;

/**
 * What one row of a session list shows, worked out once when the list loads.
 */
public class ScheduleRowData {

    public final long eventId;
    public final String eventTitleString;
    public final String eventStartTimeString;
    public final String eventEndTimeString;
    /**
     * Null or empty when the session is not in My Schedule; hasAlarm tests exactly that.
     */
    public final String alarmString;
    /**
     * The constructor stores the list reference as passed, so later changes by whoever built it
     * show here too.
     */
    public final List<Integer> trackColorsList;
    public final String headerTextString;
    public final long headerId;
    /**
     * Already text, ready to show, not a number to format.
     */
    public final String connectionsCount;
    public final EventLimitedData eventLimitedData;
    /**
     * Whether the session is in My Schedule.
     */
    public final boolean isAdded;
    public final boolean allDay;
    /**
     * Whether the row offers adding the session.
     */
    public final boolean allowAdd;
    public final String locationText;

    public ScheduleRowData(long eventId, String eventTitleString, String eventStartTimeString, String eventEndTimeString,
                           String alarmString, List<Integer> trackColorsList, String headerTextString, long headerId,
                           String connectionsCount, EventLimitedData eventLimitedData, boolean isAdded, boolean allDay,
                           boolean allowAdd, String locationText) {
        this.eventId = eventId;
        this.eventTitleString = eventTitleString;
        this.eventStartTimeString = eventStartTimeString;
        this.eventEndTimeString = eventEndTimeString;
        this.alarmString = alarmString;
        this.trackColorsList = trackColorsList;
        this.headerTextString = headerTextString;
        this.headerId = headerId;
        this.connectionsCount = connectionsCount;
        this.eventLimitedData = eventLimitedData;
        this.isAdded = isAdded;
        this.allDay = allDay;
        this.allowAdd = allowAdd;
        this.locationText = locationText;
    }

    /**
     * The session is in My Schedule, which gives it reminder text (possibly "None").
     */
    public boolean hasAlarm() {
        // TextUtils.isEmpty treats null and "" alike, so either means not in My Schedule, while
        // text such as "None" still counts.
        return !TextUtils.isEmpty(alarmString);
    }
}
