/*
 * Wraps the profile-completion banner layout as a RecyclerView row.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

/**
 * The row that holds the banner asking the user to complete their profile.
 */
public class ViewHolderAttendeeAlertBanner extends RecyclerView.ViewHolder {

    public ViewHolderAttendeeAlertBanner(View itemView) {
        super(itemView);
    }

    public static ViewHolderAttendeeAlertBanner create(ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached, since the
        // RecyclerView adds the row itself.
        return new ViewHolderAttendeeAlertBanner(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_attendee_alert_banner, parent, false));
    }
}
