/*
 * Inflates the row that toggles how many incoming connection requests are listed. configure sets
 * its text from the action and, on tap, posts an AdjustIncomingRequestsEvent carrying that action
 * to the default EventBus.
 */
package com.sydato.android.app.activity.attendees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;

import de.greenrobot.event.EventBus;

/**
 * The row under the incoming connection requests that shows all of them, or only the first ones.
 */
public class ViewHolderAdjustIncomingRequest extends RecyclerView.ViewHolder {

    public ViewHolderAdjustIncomingRequest(View itemView) {
        super(itemView);
    }

    public static ViewHolderAdjustIncomingRequest create(ViewGroup parent) {
        return new ViewHolderAdjustIncomingRequest(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_adjust_incoming_requests, parent, false));
    }

    /**
     * The layout's root must be a TextView for the cast. VIEW_ALL gets the view-all label and any
     * other action gets the view-less label. Each call replaces the previous click listener, so a
     * recycled row posts its current action.
     */
    public static void configure(RecyclerView.ViewHolder holder, final AdjustIncomingRequestsEvent.IncomingRequestViewAction action) {
        ((TextView) holder.itemView).setText(action == AdjustIncomingRequestsEvent.IncomingRequestViewAction.VIEW_ALL
                ? R.string.VIEW_ALL_REQUESTS : R.string.VIEW_LESS_REQUESTS);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new AdjustIncomingRequestsEvent(action));
            }
        });
    }
}
