/*
 * Shows the attendees page of the pager: a RecyclerView fed by an AttendeesAdapter, with an
 * alphabet indexer beside it. Refreshes hand fetched attendees, connections and invitations to the
 * adapter. While attached to a window, the view listens on the default EventBus for banner clicks
 * and has the adapter refresh its banner. Tapping a row opens the user's public profile and then
 * tells the optional selection listener.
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
import com.sydato.android.messaging.event.AttendeeAlertBannerClicked;
import com.sydato.android.rest.model.User;

import de.greenrobot.event.EventBus;

/**
 * The attendees page: the guide's attendees with the user's incoming requests first; a row opens
 * the attendee's profile.
 */
public class AttendeesListContainerView extends FrameLayout {

    private RecyclerView mList;
    private AttendeesAdapter mAdapter;
    /**
     * Looked up in onFinishInflate, so it is null until inflation ends.
     */
    private View mAlphabetIndexer;
    private AttendeesPagerAdapter.ItemSelectedListener mItemSelectedListener;

    public AttendeesListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mList = (RecyclerView) findViewById(R.id.attendeesRecyclerView);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AttendeesAdapter(getContext(), new OnClickListener() {
            @Override
            public void onClick(View view) {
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
        mAlphabetIndexer = findViewById(R.id.attendeesAlphabetIndexer);
    }

    /**
     * Registering on attach and unregistering on detach keep the view subscribed once at a time,
     * and let the bus drop it while it is out of a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The banner goes away once the user answered it.
     */
    public void onEventMainThread(AttendeeAlertBannerClicked event) {
        mAdapter.refreshAttendeeAlertBanner();
    }

    void setItemSelectedListener(AttendeesPagerAdapter.ItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    /**
     * A null result leaves the current rows in place. The indexer's visibility is not updated
     * here, so updateAlphabetIndexerVisibility must be called separately when the banner may have
     * changed.
     */
    public void refresh(NetworkingDataFetchResult result) {
        if (result != null) {
            mAdapter.setAllItems(result.getAttendees(), result.getConnections(), result.getInvitations());
        }
    }

    public void search(String query) {
        mAdapter.search(query);
    }

    /**
     * The letters hide while the profile banner heads the list.
     */
    public void updateAlphabetIndexerVisibility() {
        // GONE rather than INVISIBLE, so the indexer gives up its space while hidden.
        mAlphabetIndexer.setVisibility(mAdapter.isBannerVisible() ? GONE : VISIBLE);
    }

    public AttendeesAdapter getAdapter() {
        return mAdapter;
    }

    public RecyclerView getAttendeesListView() {
        return mList;
    }
}
