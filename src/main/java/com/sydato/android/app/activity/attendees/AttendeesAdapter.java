/*
 * Builds the attendee list for a RecyclerView, with an optional profile-alert banner as the first
 * row, an optional block of incoming requests, and the attendees and connections after them.
 * setAllItems rebuilds mItemListAll from the given lists, keeping an existing banner row at index
 * 0, and copies the result into mItemList. refreshAttendeeAlertBanner adds, replaces or removes
 * that first row when the banner's conditions change. It also shifts the incoming-request index
 * range and posts events that hide or show the alphabet indexer.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.messaging.event.AlphabetIndexerVisibilityEvent;
import com.sydato.android.messaging.event.RecyclerViewItemAdded;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AttendeesAdapter extends AttendeesWithIncomingRequestsAdapter<User> {
    protected boolean mBannerIsVisible = false;
    protected boolean mShowIncomingRequests = true;
    protected AttendeeAdapterItem mFirstItem;

    public AttendeesAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener, true);

        mShowIncomingRequests = true;
    }

    public AttendeesAdapter(Context context, View.OnClickListener onClickListener,
                                    boolean showHeaderLetter, boolean showIncomingRequests) {
        super(context, onClickListener, showHeaderLetter);

        mShowIncomingRequests = showIncomingRequests;
    }

    @Override
    public void setAllItems(List<Attendee> attendees, List<Connection> connections, List<Invitation> invitations) {
        showLessRequests();

        // Make sure the banner stays in the first position
        if (!mItemListAll.isEmpty() && mItemListAll.get(0).getViewType() == 0) {
            // Item type 0 is the banner row; it is kept as the only item, so the rebuild below
            // appends after it.
            mFirstItem = mItemListAll.get(0);
            mItemListAll.clear();
            mItemListAll.add(mFirstItem);
        } else {
            mItemListAll.clear();
        }

        // If the banner no longer applies, the list holds at most that banner at this point, so it
        // is removed rather than swapped for the placeholder.
        refreshAttendeeAlertBanner();

        createAttendeeToConnectionMap(connections);
        createAttendeeToInvitationMap(invitations);

        mIncomingRequests.clear();

        if (mShowIncomingRequests && GlobalsUtil.CURRENT_USER != null) {
            // Incoming requests start after the banner row when one is shown: offset 1 with the
            // banner, 0 without.
            mFirstIncomingRequestOffset = mBannerIsVisible ? 1 : 0;
            addIncomingRequests(invitations);

            // Placeholder item at the top when neither the banner nor incoming requests are present
            if (!isBannerVisible() && mItemListAll.isEmpty() && attendees != null && !attendees.isEmpty() && SessionState.getInstance(mContext).isUserLoggedIn() &&
                    CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                // Type 1 is the placeholder row, and it carries no user.
                mItemListAll.add(new AttendeeAdapterItem(null, 1));
            }
        }

        addAttendeesAndConnections(attendees);

        // mItemList gets its own copy, so later changes to it do not alter mItemListAll.
        mItemList = new ArrayList<>(mItemListAll);
        onFinishedSettingAllItems();
    }

    public void refreshAttendeeAlertBanner() {
        if(AttendeeAlertBannerView.shouldShowAlertBanner(mContext)) {
            // At most one banner is added, and only when the list is empty or its first row is
            // some other type.
            if(mItemListAll.isEmpty() || (mItemListAll.get(0) != null &&
                                            mItemListAll.get(0).getViewType() != 0)) {
                mBannerIsVisible = true;

                EventBus.getDefault().post(new AlphabetIndexerVisibilityEvent(false));

                addItem(null, 0, 0);
                EventBus.getDefault().post(new RecyclerViewItemAdded(0));
                // Moves the incoming-request range down one row to make room for the banner; for
                // example, indexes 0..2 become 1..3.
                if (mFirstIncomingRequestIndex == 0) {
                    mFirstIncomingRequestIndex = 1;
                    ++mLastIncomingRequestIndex;
                }
            }
        } else {
            if(!mItemListAll.isEmpty() && mItemListAll.get(0) != null &&
                    mItemListAll.get(0).getViewType() == 0) {
                // When there are other rows but no incoming requests and the user attends the
                // guide, the banner row becomes the placeholder, so the positions below it do not
                // shift.
                if(mItemListAll.size() > 1 && mIncomingRequests.isEmpty() && SessionState.getInstance(mContext).isUserLoggedIn() &&
                   CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                        // Replace the banner with the placeholder item instead of removing it
                        changeItem(null, 1, 0);
                } else {
                    removeItem(0);
                    if (mFirstIncomingRequestIndex == 1) {
                        mFirstIncomingRequestIndex = 0;
                        --mLastIncomingRequestIndex;
                    }
                }

                mBannerIsVisible = false;
                EventBus.getDefault().post(new AlphabetIndexerVisibilityEvent(true));
            }
        }
    }

    public boolean isBannerVisible() {
        return mBannerIsVisible;
    }

    @Override
    protected int getEmptyViewLayoutResource() {
        return R.layout.view_empty_attendees;
    }

    @Override
    protected int getAttendeeAdapterItemViewType() {
        // View type number for attendee rows; it must differ from 0 and 1, which are used here for
        // the banner and the placeholder.
        return 6;
    }

    @Override
    protected RecyclerView.ViewHolder getSearchResultViewHolder(ViewGroup parent) {
        return ViewHolderAttendee.create(parent);
    }

    @Override
    protected boolean shouldShowEmptyView() {
        // A list holding only the banner row still counts as empty.
        return mItemList == null
                || mItemList.isEmpty()
                || (mItemList.size() == 1 && mItemList.get(0) != null && mItemList.get(0).getViewType() == 0);
    }

    @Override
    protected boolean shouldShowRowKeyline(int position) {
        // No divider is drawn under a type 2 row when the next row is type 3 or 4.
        if (getItemViewType(position) == 2
                && (getItemViewType(position + 1) == 4
                || getItemViewType(position + 1) == 3)) {
            return false;
        }
        return super.shouldShowRowKeyline(position);
    }
}
