/*
 * Loads attendees, connections and invitations on a background thread, reading a local cache when
 * it was checked within the last minute and calling the network otherwise, then bundles the three
 * lists into a NetworkingDataFetchResult. Connections and invitations follow the same path: open
 * the cache, read it if fresh, call the network if forced or if the cache gave nothing, write a
 * non-empty network list back, then close the cache. Before returning, each connection and
 * invitation user is tagged with its ids and connection status, invitations from other guides are
 * dropped, and attendees and connections are sorted. The work reads static state in GlobalsUtil
 * (guide, guide id, current user) and the session token at the moment doInBackground runs.
 */
package com.sydato.android.feature.networking;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.cache.AttendeeCache;
import com.sydato.android.cache.ConnectionCache;
import com.sydato.android.cache.InvitationCache;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.response.GetAttendeesResponse;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LocaleUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AsyncTaskNetworkingDataFetch extends AsyncTask<Void, Void, AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult> {
    private Context mContext;
    /**
     * When true, attendees skip the cache read entirely, and connections and invitations are
     * requested from the network even if their cache was fresh.
     */
    private boolean mForce;
    private AttendeeCache mAttendeeCache;
    private ConnectionCache mConnectionCache;
    private InvitationCache mInvitationCache;

    private RestClient mRestClient;
    /**
     * Freshness window of 60000 ms: a cache last checked 45000 ms ago is fresh, one checked 61000
     * ms ago is not.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    public AsyncTaskNetworkingDataFetch(Context context, boolean force) {
        this.mContext = context;
        this.mForce = force;
        this.mRestClient = new RestClient();
    }

    @Override
    protected NetworkingDataFetchResult doInBackground(Void... params) {
        List<Attendee> attendees = null;
        // Attendees are only loaded when a guide is set; otherwise they stay null in the result.
        if (GlobalsUtil.GUIDE != null) {
            mAttendeeCache = new AttendeeCache(mContext, GlobalsUtil.GUIDE.getProductIdentifier());
            // The cache is read only when the task is not forced, the cache holds rows and it was
            // checked within UPDATE_INTERVAL_MS.
            if (!mForce && mAttendeeCache != null && mAttendeeCache.count() > 0 && System.currentTimeMillis() - mAttendeeCache.getLastTimeChecked() < UPDATE_INTERVAL_MS) {
                //Pull from cache
                attendees = loadAttendeesFromCache();
            } else {
                // Pull attendees from network
                Object response = mRestClient.requestSync(NetworkingApi.class, "getAttendees", GlobalsUtil.GUIDE_ID);
                // A null response or one of another type falls back to the cache, which returns
                // null when it has no rows.
                if (response != null && response instanceof GetAttendeesResponse) {
                    GetAttendeesResponse getAttendeesResponse = (GetAttendeesResponse) response;
                    attendees = getAttendeesResponse.getAttendees();
                    cacheAttendees(getAttendeesResponse);
                } else {
                    // If network returned something wrong, try to load from cache
                    attendees = loadAttendeesFromCache();
                }
            }

            // Closed here whichever branch ran; cacheAttendees also closes it after a successful
            // write.
            if (mAttendeeCache != null) {
                mAttendeeCache.close();
            }

        }

        String token = SessionState.getInstance(mContext).getData();
        // Connections and invitations are cached per user legacy id, or under null when no user is
        // set.
        mConnectionCache = new ConnectionCache(mContext, GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getIdLegacy() : null);
        List<Connection> connections = null;
        if (mConnectionCache != null) {
            // Unlike attendees, a fresh cache is read even when forced; the network request below
            // still runs when forced or when nothing came from the cache.
            if (System.currentTimeMillis() - mConnectionCache.getLastTimeChecked() < UPDATE_INTERVAL_MS) {
                connections = loadConnectionsFromCache();
            }
        }

        if (mForce || (connections == null || connections.isEmpty())) {
            Object response = mRestClient.requestSync(NetworkingApi.class, "getConnections", token);
            if (response != null) {
                try {
                    // Erasure means only the List type is checked, not the elements. If the
                    // response is not a List, the exception is logged and connections keeps
                    // whatever the cache gave, possibly null.
                    connections = (List<Connection>) response;
                    cacheConnections(connections);
                } catch (ClassCastException cce) {
                    Crashlytics.logException(cce);
                }
            } else {
                connections = loadConnectionsFromCache();
            }
        }

        if (mConnectionCache != null){
            mConnectionCache.close();
        }

        // Copies the connection id and guide name onto each connection's user and marks the user
        // ACTIVE, so the user object alone carries the connection details. Entries with no user
        // are skipped, and a missing guide gives an empty name.
        if (connections != null && !connections.isEmpty()) {
            for (Connection connection : connections) {
                if (connection == null || connection.getConnectionUser() == null) {
                    continue;
                }
                connection.getConnectionUser().setConnectionId(connection.getId());
                connection.getConnectionUser().setConnectionGuideName(connection.getConnectionGuide() != null ? connection.getConnectionGuide().getName() : "");
                connection.getConnectionUser().setConnectionStatus(AttendeeConnection.ConnectionStatus.ACTIVE);
            }
        }

        List<Invitation> invitations = null;
        mInvitationCache = new InvitationCache(mContext, GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getIdLegacy() : null);
        if (mInvitationCache != null) {
            if (System.currentTimeMillis() - mInvitationCache.getLastTimeChecked() < UPDATE_INTERVAL_MS) {
                invitations = loadInvitationsFromCache();
            }
        }

        // Same rule as for connections: the network is called when forced, when the cache was
        // stale, or when it was fresh but empty.
        if (mForce || (invitations == null || invitations.isEmpty())) {
            Object response = mRestClient.requestSync(NetworkingApi.class, "getInvitations", token);
            if (response != null) {
                try {
                    // As with connections, a non-List response is logged and invitations keeps the
                    // cached value.
                    invitations = (List<Invitation>) response;
                    cacheInvitations(invitations);
                } catch (ClassCastException cce) {
                    Crashlytics.logException(cce);
                }
            } else {
                invitations = loadInvitationsFromCache();
            }
        }

        if (mInvitationCache != null) {
            mInvitationCache.close();
        }

        // Both parties get the invitation id, but only the other party gets a status. If the
        // current user is the invitee, the inviter becomes INBOUND; if the current user is the
        // inviter, the invitee becomes OUTBOUND; otherwise no status is set.
        if (invitations != null && !invitations.isEmpty()) {
            for (Invitation invitation : invitations) {
                if (invitation == null || invitation.getInvitee() == null || invitation.getInviter() == null) {
                    continue;
                }

                invitation.getInvitee().setInvitationId(invitation.getId());
                invitation.getInviter().setInvitationId(invitation.getId());

                if (invitation.getInvitee().equals(GlobalsUtil.CURRENT_USER)) {
                    invitation.getInviter().setConnectionStatus(AttendeeConnection.ConnectionStatus.INBOUND);
                } else if (invitation.getInviter().equals(GlobalsUtil.CURRENT_USER)) {
                    invitation.getInvitee().setConnectionStatus(AttendeeConnection.ConnectionStatus.OUTBOUND);
                }
            }

        }

        // With a specific guide active (GUIDE_ID not -1), invitations from another guide are
        // removed through the iterator. For example, GUIDE_ID 42 drops an invitation whose guide
        // id is "17" and keeps one with no guide. This runs after cacheInvitations, so the write
        // above received the unfiltered list.
        if (GlobalsUtil.GUIDE_ID != -1 && invitations != null && !invitations.isEmpty()) {
            Iterator<Invitation> iterator = invitations.iterator();
            while (iterator.hasNext()) {
                Invitation invitation = iterator.next();
                if (invitation != null && invitation.getConnectionGuide() != null && !invitation.getConnectionGuide().getId().equals(String.valueOf(GlobalsUtil.GUIDE_ID))) {
                    // If we're in the context of an app and an Invitation does not match, remove it
                    iterator.remove();
                }
            }
        }

        // Sorting happens after the filtering; invitations are returned in the order they were
        // received.
        LocaleUtil.sortUserList(mContext, attendees);
        LocaleUtil.sortConnectionList(mContext, connections);

        return constructResultObject(attendees, connections, invitations);
    }

    /**
     * Returns null rather than an empty list when the cache has no rows.
     */
    private List<Attendee> loadAttendeesFromCache() {
        if (mAttendeeCache != null && mAttendeeCache.count() > 0) {
            return mAttendeeCache.getAttendees();
        }
        return null;
    }

    /**
     * When a guide id is set, only that guide's connections are returned.
     */
    private List<Connection> loadConnectionsFromCache() {
        if (mConnectionCache != null && mConnectionCache.count() > 0) {
            if (GlobalsUtil.GUIDE_ID != -1) {
                return mConnectionCache.getConnectionsForGuide(GlobalsUtil.GUIDE_ID);
            } else {
                return mConnectionCache.getConnections();
            }
        }

        return null;
    }

    private List<Invitation> loadInvitationsFromCache() {
        if (mInvitationCache != null && mInvitationCache.count() > 0) {
            return mInvitationCache.getInvitations();
        }
        return null;
    }

    /**
     * Only a non-empty attendee list replaces the cache, so an empty response leaves the old rows
     * and timestamp as they were. The timestamp is updated even if deleteAll returns false and
     * nothing new is written.
     */
    private void cacheAttendees(GetAttendeesResponse getAttendeesResponse) {
        if (getAttendeesResponse != null && mAttendeeCache != null && getAttendeesResponse.getAttendees() != null && !getAttendeesResponse.getAttendees().isEmpty()) {
            if (mAttendeeCache.deleteAll()) {
                mAttendeeCache.write(getAttendeesResponse.getAttendees());
            }
            mAttendeeCache.updateLastTimeChecked();
            mAttendeeCache.close();
        }
    }

    /**
     * Same replace-then-stamp sequence as cacheAttendees; closes the connection cache after use.
     */
    private void cacheConnections(List<Connection> connections) {
        if (mConnectionCache != null && connections != null && !connections.isEmpty()) {
            if (mConnectionCache.deleteAll()) {
                mConnectionCache.write(connections);
            }
            mConnectionCache.updateLastTimeChecked();
            mConnectionCache.close();
        }
    }

    /**
     * Same replace-then-stamp sequence; closes the invitation cache after use.
     */
    private void cacheInvitations(List<Invitation> invitations) {
        if (mInvitationCache != null && invitations != null && !invitations.isEmpty()) {
            if (mInvitationCache.deleteAll()) {
                mInvitationCache.write(invitations);
            }
            mInvitationCache.updateLastTimeChecked();
            mInvitationCache.close();
        }
    }

    private NetworkingDataFetchResult constructResultObject(List<Attendee> attendees, List<Connection> connections, List<Invitation> invitations) {
        NetworkingDataFetchResult networkingDataFetchResult = new NetworkingDataFetchResult();
        networkingDataFetchResult.setAttendees(attendees);
        networkingDataFetchResult.setConnections(connections);
        networkingDataFetchResult.setInvitations(invitations);

        return networkingDataFetchResult;
    }

    /**
     * Inner (non-static) holder, so each instance references the task that built it; any of its
     * three lists may be null.
     */
    public class NetworkingDataFetchResult {
        private List<Attendee> mAttendees;
        private List<Connection> mConnections;
        private List<Invitation> mInvitations;

        public List<Attendee> getAttendees() {
            return mAttendees;
        }

        public void setAttendees(List<Attendee> mAttendees) {
            this.mAttendees = mAttendees;
        }

        public List<Connection> getConnections() {
            return mConnections;
        }

        public void setConnections(List<Connection> mConnections) {
            this.mConnections = mConnections;
        }

        public List<Invitation> getInvitations() {
            return mInvitations;
        }

        public void setInvitations(List<Invitation> mInvitations) {
            this.mInvitations = mInvitations;
        }
    }

}
