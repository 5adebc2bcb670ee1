/*
 * Base adapter for user lists that mix incoming connection requests with attendee or connection
 * rows appended to mItemListAll. The helpers depend on call order: the two map builders first,
 * then addIncomingRequests, which also adds inviters to the connection map, then the attendee or
 * connection adders, since addAttendeesAndConnections reads both maps. addIncomingRequests records
 * which positions hold the shown request rows. showAllRequests and showLessRequests change the
 * wanted count and call refreshIncomingRequests, which splices the extra request rows in or out of
 * the lists in place, swaps the trailing view-all or view-less button, and notifies the
 * RecyclerView of exactly the changed range.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sydato.android.app.activity.user_profile.UserRecyclerViewAdapter;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class abstracts the whole responsibility of setting items and adding/removing incoming requests
 * to a method that is implemented customs depending on attendees or connections
 */
public abstract class AttendeesWithIncomingRequestsAdapter<T extends User> extends UserRecyclerViewAdapter<T> {

    // Number of incoming requests shown when collapsed
    private final int MIN_INCOMING_REQUESTS = 2;

    /**
     * mIncomingRequests keeps every incoming request, shown or not. Positions
     * mFirstIncomingRequestIndex to mLastIncomingRequestIndex, inclusive, are the shown request
     * rows. The row at last + 1 is the button whenever there are more requests than the minimum.
     */
    protected ArrayList<AttendeeAdapterItem> mIncomingRequests = new ArrayList<>();
    /**
     * -1 means show every request; any other value caps how many request rows addIncomingRequests
     * adds.
     */
    protected int mNumIncomingRequestsToShow = 0;
    protected int mFirstIncomingRequestIndex = 0;
    protected int mLastIncomingRequestIndex = 0;
    protected Map<String, AttendeeConnection> mAttendeeConnectionMap = new HashMap<>();
    protected Map<String, AttendeeConnection> mAttendeeInvitationMap = new HashMap<>();
    /**
     * Number of rows expected in mItemListAll before the requests. addIncomingRequests appends, so
     * its recorded indices are right only if the list holds exactly this many rows when it is
     * called.
     */
    protected int mFirstIncomingRequestOffset = 0;

    public AttendeesWithIncomingRequestsAdapter(Context context, View.OnClickListener listener) {
        super(context, listener, true);

        mNumIncomingRequestsToShow = getMinIncomingRequestsToShow();
    }

    public AttendeesWithIncomingRequestsAdapter(Context context, View.OnClickListener listener, boolean hasHeader) {
        super(context, listener, hasHeader);

        mNumIncomingRequestsToShow = getMinIncomingRequestsToShow();
    }

    public abstract void setAllItems(List<Attendee> attendees, List<Connection> connections, List<Invitation> pendingInvitations);

    /**
     * -1 is the show-all value that addIncomingRequests understands.
     */
    public void showAllRequests() {
        setNumIncomingRequestsToShow(-1);
    }

    public void showLessRequests() {
        setNumIncomingRequestsToShow(getMinIncomingRequestsToShow());
    }

    protected int getMinIncomingRequestsToShow() {
        return MIN_INCOMING_REQUESTS;
    }

    /**
     * Toggles based on how many rows are currently shown, not on mNumIncomingRequestsToShow, so a
     * call flips the current state. It does nothing when there are no requests or the list is
     * empty.
     */
    protected void refreshIncomingRequests() {
        if (mIncomingRequests != null && mItemListAll != null && !mIncomingRequests.isEmpty() && !mItemListAll.isEmpty()) {
            // Collapse to the minimum number of requests if more are shown, otherwise expand to all
            if ((mLastIncomingRequestIndex - mFirstIncomingRequestIndex) >= getMinIncomingRequestsToShow()) {
                // Example with minimum 2, first 1, last 4: subList(3, 5) removes rows 3 and 4. The
                // removal notice starts at 3 with count 4 - 1 - 2 + 1 = 2, last becomes 2, and row
                // 2 is refreshed.
                mItemListAll.subList(mFirstIncomingRequestIndex + getMinIncomingRequestsToShow(), mLastIncomingRequestIndex + 1).clear();

                if (mItemList != null) {
                    mItemList.subList(mFirstIncomingRequestIndex + getMinIncomingRequestsToShow(), mLastIncomingRequestIndex + 1).clear();
                }

                // The removed count is the number of rows cleared above.
                notifyItemRangeRemoved(
                        mFirstIncomingRequestIndex + getMinIncomingRequestsToShow(),
                        mLastIncomingRequestIndex - mFirstIncomingRequestIndex - getMinIncomingRequestsToShow() + 1);

                mLastIncomingRequestIndex = mFirstIncomingRequestIndex + getMinIncomingRequestsToShow() - 1;

                notifyItemChanged(mLastIncomingRequestIndex);

                switchToViewAllButton();
            } else if (mLastIncomingRequestIndex + 1 >= 0
                    && mLastIncomingRequestIndex + 1 <= mItemListAll.size()
                    && mIncomingRequests.size() > getMinIncomingRequestsToShow()) {

                // Example with minimum 2, five requests, first 0, last 1: requests 2 to 4 are
                // inserted at position 2, and three insertions are notified. The old last row 1 is
                // refreshed before last becomes 4. The bounds check keeps the insert position
                // inside the list.
                mItemListAll.addAll(
                        mLastIncomingRequestIndex + 1,
                        mIncomingRequests.subList(getMinIncomingRequestsToShow(), mIncomingRequests.size()));

                if (mItemList != null) {
                    mItemList.addAll(
                            mLastIncomingRequestIndex + 1,
                            mIncomingRequests.subList(getMinIncomingRequestsToShow(), mIncomingRequests.size()));
                }

                notifyItemRangeInserted(mLastIncomingRequestIndex + 1, mIncomingRequests.size() - getMinIncomingRequestsToShow());

                notifyItemChanged(mLastIncomingRequestIndex);

                mLastIncomingRequestIndex = mFirstIncomingRequestIndex + mIncomingRequests.size() - 1;

                switchToViewLessButton();
            }
        }
    }

    /**
     * Maps each connection user's legacy id to that user, so an attendee who is already connected
     * is shown as that connection user. The map is cleared first, so entries from an earlier build
     * do not survive, and it stays empty when there is no current user.
     */
    protected void createAttendeeToConnectionMap(List<Connection> connectionList) {
        mAttendeeConnectionMap.clear();

        if (GlobalsUtil.CURRENT_USER == null || connectionList == null || connectionList.isEmpty()) return;

        for (Connection connection : connectionList) {
            if (connection == null || connection.getConnectionUser() == null) continue;

            mAttendeeConnectionMap.put(connection.getConnectionUser().getIdLegacy(), connection.getConnectionUser());
        }
    }

    /**
     * Cleared first, and left empty when there is no current user or no invitations.
     */
    protected void createAttendeeToInvitationMap(List<Invitation> pendingInvitations) {
        mAttendeeInvitationMap.clear();

        if (GlobalsUtil.CURRENT_USER == null || pendingInvitations == null || pendingInvitations.isEmpty()) return;

        for (Invitation invitation : pendingInvitations) {
            // Only invitations sent by the current user are kept, and their invitees go into the
            // invitation map.
            if (invitation == null || !GlobalsUtil.CURRENT_USER.equals(invitation.getInviter())) continue;

            // Expose the invitee of the current user's invitation to the map
            mAttendeeInvitationMap.put(invitation.getInvitee().getIdLegacy(), invitation.getInvitee());
        }
    }

    /**
     * Only invitations whose invitee equals the current user count as incoming. Each inviter
     * becomes a type 2 row and also enters the connection map, so that inviter's attendee row
     * later uses the same user object.
     */
    protected void addIncomingRequests(List<Invitation> pendingInvitations) {
        // First create a list of incoming requests for future use (view more button visibility)
        if (pendingInvitations != null && !pendingInvitations.isEmpty()) {
            for (Invitation invitation : pendingInvitations) {
                if (GlobalsUtil.CURRENT_USER == null || invitation == null || !GlobalsUtil.CURRENT_USER.equals(invitation.getInvitee()))
                    continue;

                mIncomingRequests.add(new AttendeeAdapterItem(invitation.getInviter(), 2));

                // Add the inviter to the attendee connection map
                mAttendeeConnectionMap.put(invitation.getInviter().getIdLegacy(), invitation.getInviter());
            }
        }

        // Example with offset 1, three incoming requests and a show count of 2: rows 1 and 2 are
        // added, first is 1 and last is 2. Because 3 exceeds the minimum of 2, a view-all row
        // (type 3) follows at position 3.
        mFirstIncomingRequestIndex = mFirstIncomingRequestOffset + 0;

        int i = 0;
        // Then show up to mNumIncomingRequestsToShow requests (-1 shows all)
        for (AttendeeAdapterItem incomingRequest : mIncomingRequests) {
            if (i >= mNumIncomingRequestsToShow && mNumIncomingRequestsToShow != -1) {
                break;
            }

            mItemListAll.add(incomingRequest);
            i++;
        }

        mLastIncomingRequestIndex = mFirstIncomingRequestOffset + i - 1;

        if (mIncomingRequests.size() > getMinIncomingRequestsToShow()) {
            // A count of zero or less, such as -1 for all shown, gets the view-less button; any
            // positive count gets view all.
            if (mNumIncomingRequestsToShow <= 0) {
                // View less
                mItemListAll.add(new AttendeeAdapterItem(null, 4));
            } else {
                // View all
                mItemListAll.add(new AttendeeAdapterItem(null, 3));
            }
        }
    }

    protected void addAttendeesAndConnections(List<Attendee> attendees) {
        addAttendeesAndConnections(attendees, false);
    }

    /**
     * Uses the legacy id, or the plain id when the legacy one is empty, and skips attendees with
     * neither. A connection map hit wins over an invitation map hit, which wins over the attendee
     * itself. excludeUnconnectedAttendees drops attendees found in neither map. Every added row is
     * type 6.
     */
    protected void addAttendeesAndConnections(List<Attendee> attendees, boolean excludeUnconnectedAttendees) {
        if (attendees == null || attendees.isEmpty()) {
            return;
        }

        for (Attendee attendee : attendees) {
            String attendeeUserId = TextUtils.isEmpty(attendee.getIdLegacy()) ? attendee.getId() : attendee.getIdLegacy();

            if (TextUtils.isEmpty(attendeeUserId)) continue;

            // This attendee could have a connection, check this and add the appropriate item
            if (mAttendeeConnectionMap.containsKey(attendeeUserId)) {
                mItemListAll.add(new AttendeeAdapterItem(mAttendeeConnectionMap.get(attendeeUserId), 6));
            } else if (mAttendeeInvitationMap.containsKey(attendeeUserId)) {
                mItemListAll.add(new AttendeeAdapterItem(mAttendeeInvitationMap.get(attendeeUserId), 6));
            } else {
                if (!excludeUnconnectedAttendees) {
                    mItemListAll.add(new AttendeeAdapterItem(attendee, 6));
                }
            }
        }
    }

    /**
     * Adds each non-null connection user as a type 6 row without consulting either map.
     */
    protected void addConnections(List<Connection> connections) {
        if (connections == null || connections.isEmpty()) {
            return;
        }

        for (Connection connection : connections) {
            if (connection == null || connection.getConnectionUser() == null) continue;

            mItemListAll.add(new AttendeeAdapterItem(connection.getConnectionUser(), 6));
        }
    }

    private void switchToViewAllButton() {
        switchIncomingRequestsButton(3);
    }

    private void switchToViewLessButton() {
        switchIncomingRequestsButton(4);
    }

    /**
     * Replaces the row just after the last shown request in mItemList with a button of the given
     * type and refreshes that position. The size guard means it only runs when a button row
     * exists.
     */
    private void switchIncomingRequestsButton(int incomingRequestViewType) {
        if (mItemList != null && mIncomingRequests != null && mIncomingRequests.size() > getMinIncomingRequestsToShow()) {
            mItemList.remove(mLastIncomingRequestIndex + 1);
            mItemList.add(mLastIncomingRequestIndex + 1, new AttendeeAdapterItem(null, incomingRequestViewType));
            notifyItemChanged(mLastIncomingRequestIndex + 1);
        }
    }

    /**
     * Stores the new count, then lets refreshIncomingRequests splice rows in or out.
     */
    private void setNumIncomingRequestsToShow(int numIncomingRequestsToShow) {
        mNumIncomingRequestsToShow = numIncomingRequestsToShow;

        refreshIncomingRequests();
    }
}
