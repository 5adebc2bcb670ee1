/*
 * Holder for the row shown when there are no incoming requests. It adds no behaviour over
 * ViewHolderUser, only another layout, inflated without attaching to the parent.
 */
package com.sydato.android.app.activity.attendees;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class ViewHolderNoIncomingRequest extends ViewHolderUser {


    public ViewHolderNoIncomingRequest(View view) {
        super(view);
    }

    public static ViewHolderNoIncomingRequest create(ViewGroup parent) {
        return new ViewHolderNoIncomingRequest(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_no_incoming_requests, parent, false)
        );
    }
}
