/*
 * Describes one user's check-in to a guide: the attendee, the guide id, whether they attend, and
 * when that last changed, as Gson reads them from JSON. The setters let code build a record
 * locally, and the update time stays a string until getLastUpdated parses it.
 */
package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.util.DateUtil;

import java.util.Date;

/**
 * A user's check-in to a guide's event.
 */
public class Attendance {

    @SerializedName("user")
    private AttendeeConnection mUser;

    @SerializedName("guide_id")
    private int mGuideId;

    @SerializedName("attending")
    private boolean mAttending;

    @SerializedName("last_updated")
    private String mLastUpdated;

    public AttendeeConnection getUser() {
        return mUser;
    }

    public void setUser(AttendeeConnection user) {
        mUser = user;
    }

    public void setGuideId(int guideId) {
        mGuideId = guideId;
    }

    public void setAttending(boolean attending) {
        mAttending = attending;
    }

    public Date getLastUpdated() {
        // No stored time gives null instead of a parse.
        return mLastUpdated != null ? DateUtil.parseIsoTimestamp(mLastUpdated) : null;
    }

    public void setLastUpdated(String lastUpdated) {
        mLastUpdated = lastUpdated;
    }
}
