/*
 * Extends User with a connection status, connection id, invitation id and guide name, which the
 * app sets through setters. The copy constructor turns a plain User into one with empty connection
 * state: null status and name, and zero ids. The Parcel constructor and writeToParcel append these
 * four fields after the ones User handles, so the parent's part must stay first.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;

/**
 * A user seen from the current user's network: besides the profile, how the two are connected,
 * and the ids of the connection or invitation that joins them. Those are kept on the device; the
 * server sends only the profile.
 */
public class AttendeeConnection extends User {

    public enum ConnectionStatus {
        NONE, OUTBOUND, INBOUND, ACTIVE
    }

    private ConnectionStatus mConnectionStatus;
    private long mConnectionId;
    private long mInvitationId;
    private String mConnectionGuideName;

    public AttendeeConnection() {}

    /**
     * Copies the user's profile; the connection state starts empty.
     */
    public AttendeeConnection(User user) {
        // A null user leaves the profile unset rather than throwing.
        if (user != null) {
            setPhoneNumber(user.getPhoneNumber());
            setUpdated(user.getUpdated());
            setIdLegacy(user.getIdLegacy());
            setFirstName(user.getFirstName());
            setAppProfile(user.getAppProfile());
            setGender(user.getGender());
            setCover(user.getCover());
            setEmail(user.getEmail());
            setHeadline(user.getHeadline());
            setUserAccountList(user.getUserAccountList());
            setAvatar(user.getAvatar());
            setLastName(user.getLastName());
            setId(user.getId());
        }
    }

    private AttendeeConnection(Parcel parcel) {
        // User reads its fields first, matching writeToParcel, which calls super before writing
        // these four.
        super(parcel);
        int status = parcel.readInt();
        // The status travels as its ordinal, with -1 standing for null; for example ACTIVE is
        // written as 3 and read back as values()[3]. Reordering the enum changes which constant
        // each ordinal maps to.
        mConnectionStatus = status >= 0 ? ConnectionStatus.values()[status] : null;
        mConnectionId = parcel.readLong();
        mInvitationId = parcel.readLong();
        mConnectionGuideName = parcel.readString();
    }

    public ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        mConnectionStatus = connectionStatus;
    }

    public long getConnectionId() {
        return mConnectionId;
    }

    public void setConnectionId(long connectionId) {
        mConnectionId = connectionId;
    }

    public long getInvitationId() {
        return mInvitationId;
    }

    public void setInvitationId(long invitationId) {
        mInvitationId = invitationId;
    }

    public void setConnectionGuideName(String connectionGuideName) {
        mConnectionGuideName = connectionGuideName;
    }

    public static final Creator<AttendeeConnection> CREATOR = new Creator<AttendeeConnection>() {
        @Override
        public AttendeeConnection createFromParcel(Parcel parcel) {
            return new AttendeeConnection(parcel);
        }

        @Override
        public AttendeeConnection[] newArray(int size) {
            return new AttendeeConnection[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Null becomes -1 so the reader can tell it apart from NONE, whose ordinal is 0.
        dest.writeInt(mConnectionStatus != null ? mConnectionStatus.ordinal() : -1);
        dest.writeLong(mConnectionId);
        dest.writeLong(mInvitationId);
        dest.writeString(mConnectionGuideName);
    }
}
