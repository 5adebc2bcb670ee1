/*
 * Gson model that reads the "attendees" array into a list of Attendee; the list is null when the
 * key is absent.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.Attendee;

import java.util.List;

public class GetAttendeesResponse {

    @SerializedName("attendees")
    private List<Attendee> mAttendees;

    public List<Attendee> getAttendees() {
        return mAttendees;
    }
}
