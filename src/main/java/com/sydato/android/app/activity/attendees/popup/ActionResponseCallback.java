package com.sydato.android.app.activity.attendees.popup;

import com.sydato.android.model.ErrorResponse;

/**
 * Told how an action on the server ended.
 */
public interface ActionResponseCallback {

    void onSuccess();

    /**
     * Used when the server answered but the action did not take, as in CheckInAction.
     */
    void onError();

    void onError(ErrorResponse response);
}
