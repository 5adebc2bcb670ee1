/*
 * Plain Gson model of an invitation: its id, the two parties as AttendeeConnection objects and the
 * guide, each with a getter and a setter.
 */
package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * A request to connect, sent by the inviter to the invitee in a guide.
 */
public class Invitation {

    @SerializedName("id")
    private Long mId;

    @SerializedName("inviter")
    private AttendeeConnection mInviter;

    @SerializedName("invitee")
    private AttendeeConnection mInvitee;

    @SerializedName("guide")
    private ConnectionGuide mConnectionGuide;

    /**
     * A missing or null id reads as 0 instead of failing when the Long is unboxed.
     */
    public long getId() {
        return mId != null ? mId : 0L;
    }

    public void setId(Long id) {
        mId = id;
    }

    public AttendeeConnection getInviter() {
        return mInviter;
    }

    public void setInviter(AttendeeConnection inviter) {
        mInviter = inviter;
    }

    public AttendeeConnection getInvitee() {
        return mInvitee;
    }

    public void setInvitee(AttendeeConnection invitee) {
        mInvitee = invitee;
    }

    public ConnectionGuide getConnectionGuide() {
        return mConnectionGuide;
    }

    public void setConnectionGuide(ConnectionGuide connectionGuide) {
        mConnectionGuide = connectionGuide;
    }
}
