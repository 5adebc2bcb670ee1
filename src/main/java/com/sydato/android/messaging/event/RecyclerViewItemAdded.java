package com.sydato.android.messaging.event;

/**
 * Tells a list that an item was inserted at the given position.
 */
public class RecyclerViewItemAdded {
    /**
     * Adapter position of the inserted item, fixed when the event is made.
     */
    private final int position;

    public RecyclerViewItemAdded(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
