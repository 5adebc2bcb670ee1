package com.sydato.android.messaging.event;

/**
 * Asks the attendee list to show or hide its alphabet indexer.
 */
public class AlphabetIndexerVisibilityEvent {
    /**
     * Fixed at construction; true shows the indexer, false hides it.
     */
    private final boolean shouldShow;

    public AlphabetIndexerVisibilityEvent(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public boolean getShouldShow() {
        return shouldShow;
    }
}
