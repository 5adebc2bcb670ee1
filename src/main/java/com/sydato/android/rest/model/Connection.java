package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.GlobalsUtil;

/**
 * Two users who accepted each other's invitation, and the guide where they met.
 */
public class Connection {

    @SerializedName("id")
    private Long mId;

    @SerializedName("user1")
    private AttendeeConnection mUser1;

    @SerializedName("user2")
    private AttendeeConnection mUser2;

    @SerializedName("guide")
    private ConnectionGuide mConnectionGuide;

    public long getId() {
        // Returns 0 when the JSON had no id, rather than failing to unbox null.
        return mId != null ? mId : 0L;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setUser1(AttendeeConnection user1) {
        mUser1 = user1;
    }

    public void setUser2(AttendeeConnection user2) {
        mUser2 = user2;
    }

    /**
     * The other party: whichever user is not the current user.
     */
    public AttendeeConnection getConnectionUser() {
        // When user1 is the current user the other party is user2. In every other case, including
        // a null user1, user1 is returned, so the result can be null.
        return mUser1 != null && mUser1.equals(GlobalsUtil.CURRENT_USER) ? mUser2 : mUser1;
    }

    public ConnectionGuide getConnectionGuide() {
        return mConnectionGuide;
    }

    public void setConnectionGuide(ConnectionGuide connectionGuide) {
        mConnectionGuide = connectionGuide;
    }
}
