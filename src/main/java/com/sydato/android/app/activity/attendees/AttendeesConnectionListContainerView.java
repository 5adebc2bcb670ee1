/*
 * Shows the connections page of the attendees pager. After inflation it wires a RecyclerView to a
 * ConnectionsAdapter, and each refresh with fetched networking data rebuilds the adapter's rows,
 * with incoming requests first and connections after. Search text goes straight to the adapter.
 * Tapping a row opens that user's public profile and then tells the optional selection listener
 * set through setItemSelectedListener.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The connections page: the user's incoming requests, then their connections; a row opens the
 * user's profile.
 */
public class AttendeesConnectionListContainerView extends FrameLayout {

    /**
     * Incoming requests, then connections.
     */
    static class ConnectionsAdapter extends AttendeesWithIncomingRequestsAdapter<User> {

        ConnectionsAdapter(Context context, View.OnClickListener listener) {
            super(context, listener);
        }

        /**
         * Rebuilds from scratch on each call. Both lists are emptied first so rows from an earlier
         * fetch don't stay, and the connection map is rebuilt from this fetch before any row is
         * added. The visible list is a new copy of the full one, so later changes to one list
         * leave the other as it is.
         */
        @Override
        public void setAllItems(List<Attendee> attendees, List<Connection> connections, List<Invitation> invitations) {
            mItemListAll.clear();
            mIncomingRequests.clear();
            createAttendeeToConnectionMap(connections);
            addIncomingRequests(invitations);
            addConnections(connections);
            mItemList = new ArrayList<>(mItemListAll);
            onFinishedSettingAllItems();
        }

        @Override
        protected int getEmptyViewLayoutResource() {
            return R.layout.view_empty_connections;
        }
    }

    private RecyclerView mList;
    private ConnectionsAdapter mAdapter;
    private AttendeesPagerAdapter.ItemSelectedListener mItemSelectedListener;

    public AttendeesConnectionListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children exist only once inflation is done, so the list and adapter are set up here rather
     * than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mList = (RecyclerView) findViewById(R.id.connectionsRecyclerView);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ConnectionsAdapter(getContext(), new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view's adapter position picks the user. Only a row with a user opens
                // a profile, and the listener, if set, is told after the activity is started.
                User user = mAdapter.getItem(mList.getChildAdapterPosition(view));
                if (user != null) {
                    PublicProfileActivity.start(getContext(), user);
                    if (mItemSelectedListener != null) {
                        mItemSelectedListener.onItemSelected();
                    }
                }
            }
        });
        mList.setAdapter(mAdapter);
        mList.addItemDecoration(mAdapter.getHeaderDecor());
    }

    void setItemSelectedListener(AttendeesPagerAdapter.ItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    /**
     * A null result is ignored, so the rows from the last fetch stay on screen.
     */
    public void refresh(NetworkingDataFetchResult result) {
        if (result != null) {
            mAdapter.setAllItems(result.getAttendees(), result.getConnections(), result.getInvitations());
        }
    }

    public void search(String query) {
        mAdapter.search(query);
    }

    public ConnectionsAdapter getAdapter() {
        return mAdapter;
    }

    public RecyclerView getConnectionsListView() {
        return mList;
    }
}
