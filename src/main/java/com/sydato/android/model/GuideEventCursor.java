/*
 * Copies one cursor row into a GuideEvent at construction, so later reads don't depend on the
 * cursor, and exposes it through LimitedEvent and plain getters that all delegate to that event.
 * Each column is looked up by name; a missing column or SQL NULL becomes null, integer flags
 * become booleans, and capacity counts become Integers. The constructor moves the caller's cursor
 * and leaves it on the given position.
 */
package com.sydato.android.model;

import android.database.Cursor;

import com.sydato.android.app.activity.guide.details.session.LimitedEvent;
import com.sydato.android.guide.GuideEvent;

import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.LocalDateTime;

/**
 * One row of a query over the guide's sessions (guidebook_event), read as a session.
 */
public class GuideEventCursor implements LimitedEvent {

    /**
     * Filled once by the constructor and never replaced; every getter reads from it.
     */
    private final GuideEvent event = new GuideEvent();

    public GuideEventCursor(Cursor cursor, int position) {
        // Changes the shared cursor's position as a side effect; callers iterating the same cursor
        // must not expect it to stay where it was.
        cursor.moveToPosition(position);
        event.setId(getLong(cursor, "id"));
        event.setGuideId(getLong(cursor, "guideId"));
        event.setName(getString(cursor, "name"));
        event.setStartTime(getString(cursor, "startTime"));
        event.setEndTime(getString(cursor, "endTime"));
        event.setTracks(getString(cursor, "tracks"));
        event.setLocations(getString(cursor, "locations"));
        Long allDay = getLong(cursor, "allDay");
        // Any nonzero value, such as 1, gives true; 0, NULL or a missing column give false.
        event.setAllDay(allDay != null && allDay != 0L);
        Long allowAdd = getLong(cursor, "allowAdd");
        event.setAllowAdd(allowAdd != null && allowAdd != 0L);
        Long maxCapacity = getLong(cursor, "maxCapacity");
        // Kept null when absent, distinct from 0; the long is narrowed with intValue.
        event.setMaxCapacity(maxCapacity != null ? maxCapacity.intValue() : null);
        Long registered = getLong(cursor, "registeredAttendees");
        event.setRegisteredAttendees(registered != null ? registered.intValue() : null);
        Long waitlist = getLong(cursor, "waitlist");
        // Optional flags stay three-valued: NULL or a missing column gives null, 0 gives false,
        // anything else gives true.
        event.setWaitlist(waitlist != null ? waitlist != 0L : null);
        Long requireLogin = getLong(cursor, "requireLogin");
        event.setRequireLogin(requireLogin != null ? requireLogin != 0L : null);
        event.setRegistrationStartTime(getString(cursor, "registrationStartTime"));
    }

    private static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, which gives null here rather than an
        // exception from getLong.
        return index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public long getId() {
        return event.getId();
    }

    public long getGuideId() {
        return event.getGuideId();
    }

    public String getName() {
        return event.getName();
    }

    public String getTracks() {
        return event.getTracks();
    }

    /**
     * The ids of the session's locations; empty when it has none.
     */
    public String getLocations() {
        return event.getLocations();
    }

    public boolean getAllDay() {
        return event.getAllDay();
    }

    /**
     * Reports the allowAdd column's flag.
     */
    public boolean getAddToSchedule() {
        return event.getAllowAdd();
    }

    public LocalDateTime getLocalStartTime() {
        return event.getLocalStartTime();
    }

    public LocalDateTime getLocalEndTime() {
        return event.getLocalEndTime();
    }

    public void setDates(DateTimeZone timeZone) {
        event.setDates(timeZone);
    }

    public Interval getInterval() {
        return event.getInterval();
    }

    @Override
    public Integer getMaxCapacity() {
        return event.getMaxCapacity();
    }

    @Override
    public Integer getRegisteredAttendees() {
        return event.getRegisteredAttendees();
    }

    @Override
    public Boolean getWaitlist() {
        return event.getWaitlist();
    }

    @Override
    public Boolean getRequireLogin() {
        return event.getRequireLogin();
    }

    @Override
    public LocalDateTime getLocalRegistrationStartTime() {
        return event.getLocalRegistrationStartTime();
    }
}
