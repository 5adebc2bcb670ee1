package com.sydato.android.app.activity.user_profile;

import com.sydato.android.messaging.event.Event;
import com.sydato.android.rest.model.AttendeeConnection;

/**
 * A user's connection with the current user changed: requested, cancelled, accepted or removed.
 */
public class ConnectionChangedEvent extends Event {

    /**
     * The other user, carrying the connection state after the change.
     */
    private final AttendeeConnection user;

    public ConnectionChangedEvent(AttendeeConnection user) {
        this.user = user;
    }

    public AttendeeConnection getUser() {
        return user;
    }
}
