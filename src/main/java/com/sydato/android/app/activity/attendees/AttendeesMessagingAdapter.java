package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.UserRecyclerViewAdapter;
import com.sydato.android.rest.model.User;

/**
 * The users that the user can start a conversation with, in alphabetical sections.
 */
public class AttendeesMessagingAdapter extends UserRecyclerViewAdapter<User> {

    public AttendeesMessagingAdapter(Context context, View.OnClickListener onClickListener) {
        // The same users as the other lists, but for starting a conversation.
        super(context, onClickListener, true);
    }

    @Override
    protected int getEmptyViewLayoutResource() {
        // Shown in place of rows when there is no one to list.
        return R.layout.view_empty_attendees;
    }
}
