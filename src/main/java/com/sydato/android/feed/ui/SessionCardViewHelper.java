/*
 * Fills a feed session card's RecyclerView with sessions. The constructor builds a SessionQuery
 * from the card's session ids, or from the user's schedule ids for card type 11. It then wraps the
 * RecyclerView chosen by holder type in a SessionView, registers with the EventBus and starts a
 * load. loadEvents queues a LoadSessionItems only when none is pending. The load listener creates
 * the ScheduleRecyclerCursorAdapter on the first result and refreshes it after that, then clears
 * the pending load. Refresh events and onMessage load again, and row clicks record analytics and
 * open event details.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.sydato.android.R;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.feed.LoadSessionItems;
import com.sydato.android.feed.SessionQuery;
import com.sydato.android.feed.model.card.SessionCard;
import com.sydato.android.messaging.event.Event;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.joda.time.LocalDate;

public class SessionCardViewHelper implements MessageListener, ScheduleRecyclerCursorAdapter.onRowSelectionListener {
    public static class NotifyDataSetChanged extends Event {}

    public static class Refresh extends Event {}

    public static class RefreshTracks extends Event {
        public Bundle arguments;

        public RefreshTracks(Bundle arguments) {
            this.arguments = arguments;
        }
    }

    public static class DestroyActionMode extends Event {
    }

    private final int HOUR_OFFSET = 4;

    private RecyclerView.ViewHolder mViewHolder;
    private SessionQuery mQuery;
    private LocalDate mDate;
    private Context mContext;
    private SessionView mView;
    private LoadSessionItems mLoadItems;
    private ScheduleRecyclerCursorAdapter mScheduleCursorAdapter;
    private LoadSessionItems.Listener mLoadSessionListener;
    private boolean mShowHeaders;
    private int mSessionCardType;

    public SessionCardViewHelper(
            Context context,
            RecyclerView.ViewHolder viewHolder,
            SessionCard sessionCard,
            int sessionCardType) {

        // The listener needs a non-null cursor, context and view. mLoadItems is cleared even when
        // the cursor is null, so the next loadEvents can start a new load. GlobalsUtil.GUIDE must
        // be non-null when a cursor arrives.
        mLoadSessionListener = new LoadSessionItems.Listener() {

            @Override
            public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> rowData) {
                if (cursor != null && mContext != null && mView != null) {
                    if (mScheduleCursorAdapter == null) {
                        mScheduleCursorAdapter = new ScheduleRecyclerCursorAdapter(mContext, cursor,
                                GlobalsUtil.GUIDE.getSummary().dateTimeZone, rowData, mShowHeaders);
                        mView.setAdapter(mScheduleCursorAdapter, getDate());
                    } else {
                        mScheduleCursorAdapter.refresh(cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, rowData);
                    }
                }

                mLoadItems = null;

            }
        };

        mContext = context;
        mViewHolder = viewHolder;
        // The card's date is fixed to today when the helper is built.
        mDate = LocalDate.now();
        mSessionCardType = sessionCardType;
        mQuery = initQuery(sessionCard, sessionCardType);

        // Popular session cards use a different layout, so pick the RecyclerView by view holder type.
        RecyclerView recyclerView = mViewHolder instanceof ViewHolderPopularSession
                ? (RecyclerView) mViewHolder.itemView.findViewById(R.id.popularSessionsView)
                : (RecyclerView) mViewHolder.itemView.findViewById(R.id.sessionRecyclerView);

        // The adapter field is still null here; the load listener sets the adapter on the view
        // later.
        mView = new SessionView(mContext, recyclerView, mViewHolder.itemView, getAdapter(), getDate());

        // Only popular sessions show headers
        mShowHeaders = mViewHolder instanceof ViewHolderPopularSession;

        EventBus.getDefault().register(this);

        loadEvents();
    }

    public LocalDate getDate() {
        return mDate;
    }

    public void onEventMainThread(SessionCardViewHelper.Refresh event) {
        loadEvents();
    }

    @Override
    public void onMessage() {
        loadEvents();
    }

    /**
     * The position comes from the adapter's click listener, and the analytics id falls back to -1
     * when there is no adapter.
     */
    @Override
    public void onItemClicked(Context context, int position) {
        FeedUtil.trackCardInteraction(FeedUtil.getSessionCardType(mSessionCardType),
                AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_SESSION_DETAIL,
                mScheduleCursorAdapter != null ? mScheduleCursorAdapter.getItemId(position) : -1L);

        Intent eventDetailIntent = EventDetailsActivity.getIntent(context, (int)GlobalsUtil.GUIDE_ID,
                mScheduleCursorAdapter.getItemId(position));
        mContext.startActivity(eventDetailIntent);
    }

    public ScheduleRecyclerCursorAdapter getAdapter() {
        return mScheduleCursorAdapter;
    }

    private void loadEvents() {
        // A null mLoadItems means no load is pending, so repeated refreshes while one runs queue
        // nothing more.
        if (mLoadItems == null) {
            mLoadItems = getLoadItems();
            mLoadItems.setListener(mLoadSessionListener);
            mLoadItems.queueSerial();
        }
    }

    private LoadSessionItems getLoadItems() {
        return LoadSessionItems.getLoadAll(mQuery, GlobalsUtil.GUIDE, mContext);
    }

    /**
     * Card type 11 takes at most one id; other types take at most two. Example: five card ids give
     * two, and one card id gives one.
     */
    private SessionQuery initQuery(SessionCard sessionCard, int sessionCardType) {
        final int MAX_NUMBER_OF_ID = 2;
        final long[] listOfIds;

        // card type 11 shows the user's own schedule
        if (sessionCardType == 11) {
            listOfIds = getSessionIds(FeedUtil.getMyScheduleSessionIds(), 1);
        } else {
            listOfIds = getSessionIds(sessionCard.getSessionIds(),
                    sessionCard.getSessionIds() != null && sessionCard.getSessionIds().size() <= MAX_NUMBER_OF_ID
                            ? sessionCard.getSessionIds().size()
                            : MAX_NUMBER_OF_ID);
        }

        // The sessions shown are selected by the 'listOfIds' query param.
        return new SessionQuery((int) GlobalsUtil.GUIDE_ID, false, listOfIds);
    }

    /**
     * The array always has length limit, and trailing slots stay 0 when there are fewer ids. A
     * null id leaves a 0 but still uses a slot: [4, null, 9] with limit 2 gives [4, 0].
     */
    private long[] getSessionIds(List<Integer> sessionIds, int limit) {

        int i = 0;
        final long[] listOfIds = new long[limit];
        for (Integer id : sessionIds) {
            if (i >= limit) {
                break;
            }

            if (id != null) {
                listOfIds[i] = id;
            }

            i++;
        }

        return listOfIds;
    }
}
