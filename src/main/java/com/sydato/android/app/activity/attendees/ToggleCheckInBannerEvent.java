package com.sydato.android.app.activity.attendees;

import com.sydato.android.messaging.event.Event;

/**
 * Shows or hides the banner that asks the user to check in before connecting.
 */
public class ToggleCheckInBannerEvent extends Event {

    public ToggleCheckInBannerEvent(boolean show) {
    }
}
