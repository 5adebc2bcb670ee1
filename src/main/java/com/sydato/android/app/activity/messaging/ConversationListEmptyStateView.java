/*
 * Shows suggested attendees when the conversation list is empty, and lets a tap on one start a
 * message to that attendee. After inflation, initialize must be called to create the adapter and
 * the send action. showEmptyStateView then makes the view visible and loads attendee data in the
 * background, handing the result to the list. The send action is cleaned up when the view is
 * detached.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.AttendeesMessagingAdapter;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;

public class ConversationListEmptyStateView extends LinearLayout {

    private final ObservableActivity mActivity;
    private SendMessageRequest mSendMessageAction;

    private AttendeesMessagingListContainerView mSuggestedAttendeesView;
    private AttendeesMessagingAdapter mAdapter;

    public ConversationListEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must happen from an ObservableActivity, because the context is cast and used
        // as the activity for the send action.
        this.mActivity = (ObservableActivity) context;
    }

    /**
     * Must run after onFinishInflate, because it uses the suggested-attendees list found there.
     */
    public void initialize() {
        mAdapter = new AttendeesMessagingAdapter(getContext(), attendeeClickListener);
        mSuggestedAttendeesView.setAdapter(mAdapter);

        // The send action is bound to the global guide id at initialization time.
        mSendMessageAction = new SendMessageRequest(mActivity, GlobalsUtil.GUIDE_ID);
    }

    public void showEmptyStateView() {
        setVisibility(View.VISIBLE);

        // The list is refreshed from onPostExecute with the fetch result; each call starts a new
        // fetch.
        AsyncTaskNetworkingDataFetch initAsync = new AsyncTaskNetworkingDataFetch(getContext(), false) {
            @Override
            protected void onPostExecute(NetworkingDataFetchResult result) {
                super.onPostExecute(result);

                mSuggestedAttendeesView.refresh(result);
            }
        };
        initAsync.execute();
    }

    public void hideEmptyStateView() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSuggestedAttendeesView = (AttendeesMessagingListContainerView) findViewById(R.id.suggestedAttendeesView);
    }

    private View.OnClickListener attendeeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped child is mapped back to its adapter position to find the User it shows.
            int position = mSuggestedAttendeesView.getChildAdapterPosition(view);
            User user = mAdapter.getItem(position);

            // Taps before initialize are ignored because no send action exists yet.
            if (mSendMessageAction != null) {
                mSendMessageAction.setUser(user);
                mSendMessageAction.executeAction();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        // Cleanup runs before super so the action is released while the view is still detaching.
        if (mSendMessageAction != null) {
            mSendMessageAction.cleanUp();
        }
        super.onDetachedFromWindow();
    }

}
