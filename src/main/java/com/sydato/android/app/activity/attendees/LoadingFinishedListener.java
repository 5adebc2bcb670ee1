package com.sydato.android.app.activity.attendees;

import com.sydato.android.rest.model.User;

import java.util.List;

/**
 * Told after each change to a user list, with the user of each row (null for rows without one).
 */
public interface LoadingFinishedListener {

    /**
     * Entries may be null, so check each one before use.
     */
    void onFinished(List<User> users);
}
