package com.sydato.android.model;

import java.util.HashSet;

/**
 * The ids of the guides whose events the current user is checked in to, as far as the app knows.
 */
public class CurrentUserAttendingEvents extends SmartObservable<HashSet> {

    private static final CurrentUserAttendingEvents INSTANCE = new CurrentUserAttendingEvents();

    public static CurrentUserAttendingEvents getInstance() {
        return INSTANCE;
    }

    public synchronized boolean getAttendance(long guideId) {
        // guideId is boxed to Long, which matches the Long ids that setAttendance stores.
        return getData() != null && getData().contains(guideId);
    }

    public synchronized void setAttendance(long guideId, boolean attending) {
        // Builds a fresh set rather than changing the current one, so a set handed out earlier by
        // getData stays as it was.
        HashSet<Long> guideIds = getData() != null ? new HashSet<Long>(getData()) : new HashSet<Long>();
        if (attending) {
            guideIds.add(guideId);
        } else {
            guideIds.remove(guideId);
        }
        setData(guideIds);
    }
}
