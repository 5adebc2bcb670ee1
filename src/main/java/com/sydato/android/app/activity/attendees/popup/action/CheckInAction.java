/*
 * Sends a check-in request for one guide through the shared RequestQueue and turns the answer into
 * an ActionResponseCallback call. It calls onSuccess when the server reports the user attending,
 * onError() when the server answers but not attending, and onError(response) when the request
 * fails.
 */
package com.sydato.android.app.activity.attendees.popup.action;

import android.content.Context;

import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;

/**
 * Checks the current user in to the guide's event.
 */
public class CheckInAction {

    private final Context context;
    private final long guideId;

    public CheckInAction(Context context, long guideId) {
        this.context = context;
        this.guideId = guideId;
    }

    public void run(final ActionResponseCallback callback) {
        // The request takes an int, so guideId is narrowed; ids must fit in an int to reach the
        // server unchanged.
        RequestQueue.getInstance().queue(new CheckInRequest.CheckIn(context, (int) guideId) {
            @Override
            public void onSuccess(CheckInRequest.AttendanceResponse response) {
                super.onSuccess(response);
                if (response.getAttending()) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                callback.onError(response);
            }
        });
    }
}
