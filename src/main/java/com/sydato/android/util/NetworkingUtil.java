package com.sydato.android.util;

import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;

import java.util.List;

/**
 * Finds a user among the current user's connections, invitations or a guide's attendees.
 */
public class NetworkingUtil {

    /**
     * The connected user with the legacy id, or null.
     */
    public static User getConnectionUser(List<Connection> connections, String idLegacy) {
        // A null list or id gives null.
        if (connections != null && idLegacy != null) {
            for (Connection connection : connections) {
                User user = connection != null ? connection.getConnectionUser() : null;
                // Matching is by legacy id only. Null connections and connections without a user
                // are skipped, and the first match wins.
                if (user != null && idLegacy.equals(user.getIdLegacy())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * The inviter or invitee with the legacy id, or null.
     */
    public static User getInvitationUser(List<Invitation> invitations, String idLegacy) {
        if (invitations != null && idLegacy != null) {
            for (Invitation invitation : invitations) {
                // Null entries are skipped.
                if (invitation == null) {
                    continue;
                }
                // The inviter is checked first, so when both sides have the id, the inviter is
                // returned.
                if (invitation.getInviter() != null && idLegacy.equals(invitation.getInviter().getIdLegacy())) {
                    return invitation.getInviter();
                }
                if (invitation.getInvitee() != null && idLegacy.equals(invitation.getInvitee().getIdLegacy())) {
                    return invitation.getInvitee();
                }
            }
        }
        return null;
    }

    /**
     * The attendee who is the same user, or null.
     */
    public static User getMatchingAttendee(List<Attendee> attendees, User user) {
        // A null list or user gives null.
        if (attendees != null && user != null) {
            for (Attendee attendee : attendees) {
                // The user's equals decides the match and is called on the user, so a null
                // attendee is passed in, never dereferenced. The attendee object is returned, not
                // the given user.
                if (user.equals(attendee)) {
                    return attendee;
                }
            }
        }
        return null;
    }
}
