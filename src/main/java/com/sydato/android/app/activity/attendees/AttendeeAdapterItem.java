package com.sydato.android.app.activity.attendees;

import com.sydato.android.rest.model.User;

/**
 * One row of a user list: its user (or nothing, for the rows that are not users) and its view type.
 * Rows sort by view type, so that each section stays together, and within it by last and first
 * name.
 */
public class AttendeeAdapterItem<T> implements Comparable<AttendeeAdapterItem> {

    private final T object;
    private final int viewType;

    public AttendeeAdapterItem(T object, int viewType) {
        this.object = object;
        this.viewType = viewType;
    }

    public T getObject() {
        return object;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int compareTo(AttendeeAdapterItem other) {
        if (viewType != other.viewType) {
            // A lower view type sorts first, so each section stays in one block.
            return viewType < other.viewType ? -1 : 1;
        }
        // Case is ignored. Rows that are not users compare as "", so they tie within their type.
        return name(this).compareToIgnoreCase(name(other));
    }

    private static String name(AttendeeAdapterItem item) {
        if (!(item.object instanceof User)) {
            return "";
        }
        User user = (User) item.object;
        // The key is last name, a space, then first name. A missing part becomes "", so a null
        // first name gives the last name followed by a space.
        return (user.getLastName() != null ? user.getLastName() : "") + " " + (user.getFirstName() != null ? user.getFirstName() : "");
    }
}
