/*
 * Holder for an attendee row that uses the layout with action controls. create inflates it without
 * attaching it, so the RecyclerView adds the row itself.
 */
package com.sydato.android.app.activity.attendees;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class ViewHolderAttendee extends ViewHolderUser {
    public ViewHolderAttendee(View itemView) {
        super(itemView);
    }

    public static ViewHolderAttendee create(ViewGroup parent) {
        return new ViewHolderAttendee(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_attendee_item_with_actions, parent, false)
        );
    }
}
