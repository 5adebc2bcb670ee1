/*
 * A RelativeLayout that hosts a vertical RecyclerView of attendees and feeds it lists taken from a
 * networking fetch result, leaving out the signed-in user. onFinishInflate must run before
 * setAdapter, because it finds the RecyclerView and gives it its layout manager. setAdapter stores
 * the adapter. refresh and search then work through that stored adapter and do nothing until it is
 * set.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeesMessagingAdapter;
import com.sydato.android.app.activity.attendees.LoadingFinishedListener;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.User;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendeesMessagingListContainerView extends RelativeLayout {

    private RecyclerView mAttendeesListView;
    private AttendeesMessagingAdapter mAdapter;

    public AttendeesMessagingListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(AttendeesMessagingAdapter adapter) {
        // Passes a null listener, so any loading-finished listener on the adapter is replaced with
        // null.
        this.setAdapter(adapter, null);
    }

    /**
     * Sets the adapter onto the attendees list.
     *
     * @param adapter the new adapter.
     */
    public void setAdapter(AttendeesMessagingAdapter adapter, LoadingFinishedListener listener) {
        mAdapter = adapter;
        adapter.setLoadingFinishedListener(listener);
        // Needs the RecyclerView found in onFinishInflate; in edit mode that field stays null.
        mAttendeesListView.setAdapter(adapter);

        // The header decoration comes from the adapter itself, so each adapter brings its own
        // section headers.
        mAttendeesListView.addItemDecoration(adapter.getHeaderDecor());
    }

    public int getChildAdapterPosition(View child) {
        return mAttendeesListView.getChildAdapterPosition(child);
    }

    /**
     * Refreshes the view, populating items.
     */
    public void refresh(AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult result) {
        if (mAdapter != null) {

            // A null result, a null list and an empty list all clear the adapter the same way, by
            // passing null.
            if (result == null || result.getAttendees() == null || result.getAttendees().isEmpty()) {
                mAdapter.setAllItems(null);

            } else {
                List<User> attendees = new ArrayList<>();
                for (Attendee attendee : result.getAttendees()) {
                    // The current user is compared with each Attendee through equals and skipped.
                    // Every other attendee is added as a User, so the adapter never lists the
                    // viewer.
                    if (GlobalsUtil.CURRENT_USER != null && GlobalsUtil.CURRENT_USER.equals(attendee)) {
                        // skip current user attendee
                        continue;
                    }
                    attendees.add(attendee);
                }
                mAdapter.setAllItems(attendees);
            }

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor preview, so the list field and its layout manager are only
        // set up on a device.
        if (!isInEditMode()) {
            mAttendeesListView = (RecyclerView) findViewById(R.id.attendeesList);

            LinearLayoutManager llm = new LinearLayoutManagerWithCustomScrollers(getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            mAttendeesListView.setLayoutManager(llm);
        }
    }

    protected void search(String query) {
        // Before an adapter is set, a search query is silently dropped.
        if (mAdapter != null) {
            mAdapter.search(query);
        }
    }
}
