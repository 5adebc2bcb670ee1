/*
 * Base for the two attendance calls: execute runs on a background thread, builds an AccountApi per
 * run and passes the stored session token to the subclass's call. A RetrofitError is turned into
 * an ErrorResponse kept in error, with a null result, and onPostExecute then picks onSuccess or
 * onError. onSuccess records attendance in CurrentUserAttendingEvents before any override adds to
 * it.
 */
package com.sydato.android.network;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.persistence.SessionState;

import retrofit.RetrofitError;

/**
 * Requests about the current user's attendance of a guide's event. Each answers through
 * onSuccess or onError, on the main thread.
 */
public abstract class CheckInRequest extends Task<CheckInRequest.AttendanceResponse> {

    public static class AttendanceResponse {

        /**
         * Gson fills this from the answer's "attending" key, and a missing key leaves it false.
         */
        @SerializedName("attending")
        private boolean mAttending;

        public boolean getAttending() {
            return mAttending;
        }
    }

    protected final Context context;
    protected final int guideId;
    private ErrorResponse error;

    /**
     * Private, so only the nested GetAttendance and CheckIn can extend this class.
     */
    private CheckInRequest(Context context, int guideId) {
        this.context = context;
        this.guideId = guideId;
    }

    protected abstract AttendanceResponse call(AccountApi api, String sessionToken);

    @Override
    protected AttendanceResponse execute() throws Cancelled {
        try {
            return call(ApiUtil.newApi(context), SessionState.getInstance(context).getData());
        } catch (RetrofitError e) {
            // A response means the server answered, so its HTTP status chooses the error type;
            // with no response the request got no answer and counts as a network error.
            error = e.getResponse() != null
                    ? ErrorResponse.fromStatus(e.getResponse().getStatus())
                    : new ErrorResponse(ErrorResponse.TYPE.NETWORK_ERROR);
            // Null makes hasResult false, which sends onPostExecute to onError.
            return null;
        }
    }

    @Override
    protected void onPostExecute() {
        if (hasResult()) {
            onSuccess(getResult());
        } else {
            // A null result with no recorded error, where the call itself returned null, is
            // reported as a server error.
            onError(error != null ? error : new ErrorResponse(ErrorResponse.TYPE.SERVER_ERROR));
        }
    }

    /**
     * Records the answer in CurrentUserAttendingEvents; an override calls this first.
     */
    public void onSuccess(AttendanceResponse response) {
        // response is non-null here, because onPostExecute calls this only when hasResult is true.
        CurrentUserAttendingEvents.getInstance().setAttendance(guideId, response.getAttending());
    }

    /**
     * Does nothing by default; a subclass overrides it to react to the failure.
     */
    public void onError(ErrorResponse response) {
    }

    /**
     * Whether the current user is checked in to the guide's event.
     */
    public static class GetAttendance extends CheckInRequest {

        public GetAttendance(Context context, int guideId) {
            super(context, guideId);
        }

        @Override
        protected AttendanceResponse call(AccountApi api, String sessionToken) {
            return api.getAttendance(sessionToken, guideId);
        }
    }

    /**
     * Checks the current user in to the guide's event.
     */
    public static class CheckIn extends CheckInRequest {

        public CheckIn(Context context, int guideId) {
            super(context, guideId);
        }

        @Override
        protected AttendanceResponse call(AccountApi api, String sessionToken) {
            return api.checkIn(sessionToken, guideId);
        }
    }
}
