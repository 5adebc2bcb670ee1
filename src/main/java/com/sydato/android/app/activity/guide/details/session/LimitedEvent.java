package com.sydato.android.app.activity.guide.details.session;

import org.joda.time.LocalDateTime;

/**
 * A session whose places may be limited: its capacity, who registered, and when registration
 * opens.
 */
public interface LimitedEvent {

    /**
     * All values are boxed, so each may be null.
     */
    Integer getMaxCapacity();

    Integer getRegisteredAttendees();

    Boolean getWaitlist();

    Boolean getRequireLogin();

    LocalDateTime getLocalRegistrationStartTime();
}
