/*
 * Builds the add-a-photo card: create inflates feed_card_join_the_fun into a new holder, and
 * configure wires its button so that a tap posts a JOIN_THE_FUN FeedEvent on the default EventBus
 * for whichever subscriber handles it.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.messaging.event.FeedEvent;

import de.greenrobot.event.EventBus;

/**
 * The card that invites the user to add a photo: its button asks the feed to start an upload.
 */
public class ViewHolderJoinTheFun extends RecyclerView.ViewHolder {

    public ViewHolderJoinTheFun(View itemView) {
        super(itemView);
    }

    public static ViewHolderJoinTheFun create(ViewGroup parent) {
        return new ViewHolderJoinTheFun(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_join_the_fun, parent, false));
    }

    /**
     * Takes any holder, so its view must contain joinTheFunButton; otherwise findViewById returns
     * null and setting the listener fails.
     */
    public static void configure(RecyclerView.ViewHolder holder) {
        holder.itemView.findViewById(R.id.joinTheFunButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new FeedEvent(FeedEvent.EventType.JOIN_THE_FUN));
            }
        });
    }
}
