/*
 * Holds a product's invitations keyed by invitation id, and removes or resolves them through that
 * id.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.NetworkingUtil;

import java.util.List;

public class InvitationCache extends Cache {

    private static final String DB_NAME = "invitations";

    public InvitationCache(Context context, String productIdentifier) {
        super(context, String.format("%s:%s", DB_NAME, productIdentifier));
    }

    public List<Invitation> getInvitations() {
        return readAll(Invitation.class);
    }

    public User getInvitationUser(String id) {
        // Searches the full cached list; the matching rule lives in NetworkingUtil.
        return NetworkingUtil.getInvitationUser(getInvitations(), id);
    }

    public boolean removeInvitation(long invitationId) {
        // The key is "invitations:<product>:<id>", since generateKey uses the invitation id alone.
        return delete(constructKey(invitationId));
    }

    @Override
    protected String generateKey(Object object) {
        Invitation invitation = (Invitation) object;
        // A null invitation is stored under "null" instead of failing.
        return String.format("%s",
                invitation != null ? invitation.getId() : "null");
    }

    private String constructKey(long invitationId) {
        return String.format("%s:%s", mDbName, invitationId);
    }
}
