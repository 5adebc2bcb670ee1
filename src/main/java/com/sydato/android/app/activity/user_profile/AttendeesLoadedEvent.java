package com.sydato.android.app.activity.user_profile;

import com.sydato.android.messaging.event.Event;

/**
 * The attendee and connection lists have been filled.
 */
public class AttendeesLoadedEvent extends Event {
}
