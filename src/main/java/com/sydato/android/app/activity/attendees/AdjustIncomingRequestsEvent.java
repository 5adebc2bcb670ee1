package com.sydato.android.app.activity.attendees;

import com.sydato.android.messaging.event.Event;

/**
 * Asks the attendees list to show all incoming connection requests, or only the first ones.
 */
public class AdjustIncomingRequestsEvent extends Event {

    public enum IncomingRequestViewAction {
        VIEW_ALL,
        VIEW_LESS
    }

    private final IncomingRequestViewAction viewAction;

    /**
     * VIEW_ALL asks for every incoming request, VIEW_LESS for only the first ones.
     */
    public AdjustIncomingRequestsEvent(IncomingRequestViewAction viewAction) {
        this.viewAction = viewAction;
    }

    public IncomingRequestViewAction getViewAction() {
        return viewAction;
    }
}
