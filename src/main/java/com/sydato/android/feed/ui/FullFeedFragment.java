/*
 * Shows the full event feed, loading it from the card cache or the feed API and keeping the
 * adapter, the cache and the cache's last-checked time in step as local events change cards. On
 * each resume a FeedUpdateThread makes one blocking getFeed call, either at once or after
 * UPDATE_INTERVAL_MS. If the total of cards and comments differs from what the adapter shows, the
 * thread stores the new cards in mAvailableFeedUpdateCards and shows the update pill on the main
 * thread. Tapping the pill caches and displays those cards and jumps to the top, while
 * pull-to-refresh and every feed event hide the pill and drop them. Async fetches report to
 * mGetFeedCallback, which caches, filters and shows the cards and stamps the cache's check time.
 */
package com.sydato.android.feed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.photos.PhotoUploader;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.feed.FeedAdapterItem;
import com.sydato.android.feed.model.card.Attendance;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoAlbumUtil;
import com.sydato.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class FullFeedFragment extends FeedFragment {

    /**
     * Created anew in each onResume and interrupted in onPause, so onPause relies on onResume
     * having run first.
     */
    protected FeedUpdateThread mFeedUpdateThread;
    /**
     * Written by the update thread and read on the main thread by the pill click and
     * hideUpdatePill; it holds the response's cards until the user taps the pill.
     */
    protected List<? super FeedCard> mAvailableFeedUpdateCards;
    protected PhotoUploader mPhotoUploader;

    /**
     * Hidden until a background check finds a change; its click applies mAvailableFeedUpdateCards.
     */
    protected ComponentButton mUpdatePill;
    /**
     * Receives the results of getFeedItems, since initializeRestClient builds mClient with this
     * callback.
     */
    protected RestClient.RestCallback mGetFeedCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // A missing or unexpected body skips caching and only calls onFinishedSettingAllItems.
            if (response.body() != null && response.body() instanceof GetFeedResponse) {
                GetFeedResponse getFeedResponse = (GetFeedResponse) response.body();
                cacheFeedCards(getFeedResponse.getCards());
                filterAndSetFeedItems(getFeedResponse.getCards());
                // Stamps the cache's check time, so a pull-to-refresh within UPDATE_INTERVAL_MS
                // won't refetch and the next resume waits a full interval before polling.
                handleLocalChange();
            } else {
                onFinishedSettingAllItems();
            }
        }

        @Override
        public void onFailure(Response<Object> response) {
            // A 401 only sends SSO clients to login. It is started from the activity, so request
            // code 11 comes back through onActivityObserverResult, which refetches on success.
            if (response != null && response.code() == 401 && AccountUtil.isSSOClient(getContext())) {
                SSOLoginActivity.startForResult(getActivity(), 11);
            }
            // With no response at all, the message passed on is null.
            onApiCallFailure(response != null ? response.message() : null);
        }

        @Override
        public void onFailure(Throwable t) {
            onApiCallFailure(t.getLocalizedMessage());
        }
    };

    /**
     * Added only when the pill is shown, so the pill keeps its place under the banner as the list
     * scrolls.
     */
    protected RecyclerView.OnScrollListener mUpdatePillOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            translateUpdatePillRelativeToBanner();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPhotoUploader = new PhotoUploader(-1L);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        // The content view is built once and reused on later calls, so the pill and its click
        // listener are set up only the first time.
        if (mContentView == null) {
            mContentView = super.onCreateView(inflater, parent, savedInstanceState);

            mUpdatePill = (ComponentButton) mContentView.findViewById(R.id.feedUpdatePill);
            mUpdatePill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUpdatePill.setVisibility(View.GONE);

                    // Removes the scroll listener
                    mRecyclerView.setOnScrollListener(null);

                    if (mAvailableFeedUpdateCards != null) {
                        cacheFeedCards(mAvailableFeedUpdateCards);
                        // A copy is handed over because the pending list is cleared a few lines
                        // later.
                        filterAndSetFeedItems(new ArrayList<>(mAvailableFeedUpdateCards));

                        final LinearLayoutManagerWithCustomScrollers linearLayoutManager = (LinearLayoutManagerWithCustomScrollers) mRecyclerView.getLayoutManager();
                        // Jumps to the first row so the refreshed feed is seen from its start.
                        linearLayoutManager.snapToPosition(0);

                        // Resets the available items
                        mAvailableFeedUpdateCards.clear();
                    }
                }
            });
        }

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: with a non-empty cache last checked 30 seconds ago and an interval longer than
        // that, the thread sleeps a full UPDATE_INTERVAL_MS before its check; a cache checked
        // longer ago than the interval is checked at once. No cache, or an empty one, also makes
        // it wait.
        boolean waitInitially = mFeedCache == null ||
                mFeedCache.count() <= 0 ||
                (System.currentTimeMillis() - mFeedCache.getLastTimeChecked()) < UPDATE_INTERVAL_MS;

        // With loop false the do-while body runs once, so each resume makes a single check.
        mFeedUpdateThread = new FeedUpdateThread(waitInitially, false);
        mFeedUpdateThread.start();

        FeedUtil.trackFeedView();
    }

    @Override
    public void onPause() {
        // An interrupt during the thread's sleep ends it through its InterruptedException handler.
        mFeedUpdateThread.interrupt();

        super.onPause();
    }

    @Override
    public void onEventMainThread(FeedEvent e) {
        // Every feed event, including those passed on to the superclass, first hides the pill and
        // drops any pending cards.
        hideUpdatePill();

        switch (e.getEventType()) {
            case JOIN_THE_FUN:
                // Uploading starts only if the guide has at least one album id.
                if (!PhotoAlbumUtil.getGuideAlbumIds(getContext()).isEmpty()) {
                    mPhotoUploader.uploadPhoto(this);
                }
                break;
            case CHECKED_IN:
                // The checked-in card leaves both the adapter and the cache before the user is
                // added to the latest check-in card.
                mAdapter.removeItem(e.getFeedItem());
                if (mFeedCache != null) {
                    mFeedCache.delete(e.getFeedItem());
                }
                addCurrentUserToLatestCheckinCardAndRefresh();
                break;
            case SESSION_UPDATED:
                if (mAdapter != null) {
                    // A null id list keeps the MySchedule row; only an empty list removes it.
                    if (FeedUtil.getMyScheduleSessionIds() != null &&
                            FeedUtil.getMyScheduleSessionIds().isEmpty()) {
                        mAdapter.removeMyScheduleItem();
                    }

                    refreshSessionCards();
                }
                break;
            case CHECK_IN_ERROR:
                // The event carries the check-in card, whose row is refreshed.
                List<FeedAdapterItem> rows = mAdapter.getAllItems();
                // Every row holding the card is notified, not only the first.
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) != null && e.getFeedItem().equals(rows.get(i).getObject())) {
                        mAdapter.notifyItemChanged(i);
                    }
                }
                break;
            default:
                // Other event types are handled by the superclass.
                super.onEventMainThread(e);
                break;
        }
    }

    public void onEventMainThread(PhotoEvent photoEvent) {

        // Photo event types other than these two are ignored.
        switch (photoEvent.getEventType()) {
            case UPLOAD_FAILURE:
                ToastUtil.showToastBottom(getContext(), R.string.UPLOAD_PHOTO_ERROR);
                break;
            case DELETED:
                // Remove from the Adapter
                if(mAdapter!=null){
                    List<FeedAdapterItem> itemsOnAdapter = mAdapter.getAllItems();
                    if (itemsOnAdapter!=null && !itemsOnAdapter.isEmpty()) {
                        for (FeedAdapterItem item : itemsOnAdapter) {
                            // The cast assumes each non-null adapter object is a FeedCard.
                            if(item!=null && item.getObject()!=null && ((FeedCard)item.getObject()).getCardType()!=null) {
                                if(item.getObject() instanceof Post){
                                    // A post matches only when both the photo id and the album id
                                    // equal the event's. The loop stops at the removal, which
                                    // changes the list from getAllItems.
                                    if(((Post) item.getObject()).getPhoto() != null &&
                                            ((Post) item.getObject()).getPhoto().getId() == photoEvent.getPhotoId() &&
                                            ((Post) item.getObject()).getPhoto().getAlbumId() == photoEvent.getAlbumId()) {
                                        mAdapter.removeItem((FeedCard)item.getObject());
                                        if (mFeedCache != null) {
                                            mFeedCache.delete((FeedCard)item.getObject());
                                        }
                                        handleLocalChange();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    public void onEventMainThread(ConnectionChangedEvent event) {
        // Assumes mAdapter is set; matching rows are rebound in place at their index and all other
        // rows are left alone.
        List<FeedAdapterItem> items = mAdapter.getAllItems();
        for(int i = 0; i < items.size(); i++) {
            FeedAdapterItem adapterItem = items.get(i);
            if(adapterItem != null && adapterItem.getObject() != null) {
                // Suggested attendee view types
                if (adapterItem.getViewType() == 4 ||
                        adapterItem.getViewType() == 5) {
                    mAdapter.changeItem(adapterItem, i);
                }
            }
        }
    }

    public void getFeedItems() {
        // Without a guide the request goes out with an empty id.
        String guideId = "";
        if (GlobalsUtil.GUIDE != null) {
            guideId = GlobalsUtil.GUIDE.getProductIdentifier();
        }

        // Returns at once; the result arrives later in mGetFeedCallback.
        mClient.requestAsync(FeedApi.class, "getFeed", guideId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result with request code 12 reaches the uploader; every result, whatever its
        // code, still goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12:
                    if (mPhotoUploader != null) {
                        mPhotoUploader.handleActivityResult(requestCode, resultCode, data, this);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initializeRestClient() {
        mClient = new RestClient(GetFeedResponse.class, mGetFeedCallback);
    }

    @Override
    protected void getInitialItems() {
        // A non-empty cache is shown without a network call; only a missing or empty cache
        // triggers a fetch.
        if (mFeedCache != null && mFeedCache.count() > 0) {
            List<FeedCard> cachedFeedCards = mFeedCache.getCards();

            for (FeedCard card : cachedFeedCards) {
                if (card instanceof Post) {
                    // Set true at the first cached Post; this method never resets it to false.
                    hasUserPost = true;
                    break;
                }
            }

            // The floating button is hidden only when posting is disabled and no cached Post
            // exists.
            if (FeedUtil.isUserPostingDisabled() && !hasUserPost) {
                mFloatingActionButton.setVisibility(View.GONE);
            }
            filterAndSetFeedItems(cachedFeedCards);
        } else {
            getFeedItems();
        }
    }

    /**
     * Changes are judged by count alone: true when the adapter's and the response's totals of
     * cards plus comments differ, so a change that leaves the total equal reports false. A null
     * response, null cards or a null adapter also give false.
     */
    protected boolean feedChangesFound(GetFeedResponse response) {
        if (response != null && response.getCards() != null && mAdapter != null) {
            List<? super FeedCard> cards = mAdapter.getAllObjects();
            int count = countCardsAndComments(cards);
            return count != countCardsAndComments(response.getCards());
        }

        return false;
    }

    /**
     * Skips nulls, CheckIn cards and, when the user has no schedule sessions, the card of view
     * type 11. Every other card counts one, plus its comments if it is a Posting. Example: a
     * Posting with 2 comments, a CheckIn and one card that is not a Posting give 1 + 2 + 0 + 1 =
     * 4.
     */
    protected int countCardsAndComments(List<? super FeedCard> list) {
        int count = 0;

        for (Object card : list) {
            if (card == null) {
                continue;
            }

            if (card instanceof CheckIn) {
                continue;
            }

            // If the user isn't in any sessions, don't count the MySchedule card
            if (FeedUtil.getMyScheduleSessionIds().isEmpty() &&
                    ((FeedCard) card).getCardViewType() == 11) {
                continue;
            }

            count++;
            // isAssignableFrom also matches every subclass of Posting.
            if (Posting.class.isAssignableFrom(card.getClass())) {
                Posting posting = (Posting) card;

                if (posting.getComments() != null) {
                    count += posting.getComments().size();
                }
            }
        }

        return count;
    }

    /**
     * Null lists or lists of different sizes fail at once; two null cards, or two cards whose
     * hashes are both null, count as equal.
     */
    protected boolean cardHashesMatch(List<? super FeedCard> thisObjects, List<? super FeedCard> thatObjects) {
        if (thisObjects == null || thatObjects == null || thisObjects.size() != thatObjects.size()) {
            return false;
        }

        for (Object thisObject : thisObjects) {
            for (Object thatObject : thatObjects) {
                FeedCard thisCard = thisObject != null ? (FeedCard) thisObject : null;
                FeedCard thatCard = thatObject != null ? (FeedCard) thatObject : null;

                if ((thisCard == null && thatCard == null) ||
                        thisCard != null && thatCard != null &&
                                (thisCard.getCardHash() == null && thatCard.getCardHash() == null ||
                                thisCard.getCardHash() != null && thatCard.getCardHash() != null &&
                                        thisCard.getCardHash().equals(thatCard.getCardHash()))) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    protected void translateUpdatePillRelativeToBanner() {
        // The banner is looked up inside the list, so it is found only while its row is laid out.
        View feedBanner = mRecyclerView.findViewById(R.id.feedBanner);
        if (feedBanner != null && feedBanner.getVisibility() == View.VISIBLE) {
            // Example: a banner scrolled to y = -40 with height 120 moves the pill 80 pixels down,
            // just under the banner's lower edge; a hidden or absent banner puts the pill back at
            // 0.
            mUpdatePill.setTranslationY(feedBanner.getY() + feedBanner.getHeight());
        } else {
            mUpdatePill.setTranslationY(0);
        }
    }

    protected void refreshSessionCards() {
        // The limited-session flag is cleared before the rows are rebound.
        FeedUtil.setIsLimitedSessionUpdated(false);

        List<FeedCard> sessionCards = mAdapter.getAllSessionCards();
        if (sessionCards != null && !sessionCards.isEmpty()) {
            for (FeedCard sessionCard : sessionCards) {
                if (sessionCard != null) {
                    // The adapter finds each row by the card's view type rather than by its place
                    // in the list.
                    int index = mAdapter.findSessionCardIndex(sessionCard.getCardViewType());
                    mAdapter.notifyItemChanged(index, null);
                }
            }
        }
    }

    protected void addCurrentUserToLatestCheckinCardAndRefresh() {
        // Only the first LatestCheckIn card with an attendance list is changed; every path through
        // it ends with a break.
        List<FeedCard> cards = (List<FeedCard>) mAdapter.getAllObjects();
        for (FeedCard card : cards) {
            if (card instanceof LatestCheckIn) {
                LatestCheckIn checkInCard = (LatestCheckIn) card;
                if (checkInCard == null || checkInCard.getAttendanceList() == null) {
                    continue;
                }

                List<Attendance> attendanceList = checkInCard.getAttendanceList();
                // A user who is already on the card is not added again.
                boolean listed = false;
                for (Attendance entry : attendanceList) {
                    listed |= entry != null && entry.getUser() != null && entry.getUser().equals(GlobalsUtil.CURRENT_USER);
                }
                if (listed) {
                    break;
                }

                // The new entry is stamped with the current time as an ISO 8601 string and the
                // current guide id narrowed to int.
                Attendance attendance = new Attendance();
                attendance.setLastUpdated(DateUtil.dateToIso8601String(new Date()));
                attendance.setAttending(true);
                attendance.setGuideId((int) GlobalsUtil.GUIDE_ID);
                attendance.setUser(new AttendeeConnection(GlobalsUtil.CURRENT_USER));
                // Inserted at the front so the current user is listed first.
                attendanceList.add(0, attendance);

                // Keeps at most three entries: a card with three attendees has four after the
                // insert and is cut back to the first three, dropping the old last one. subList
                // gives a view backed by attendanceList.
                checkInCard.setAttendanceList(attendanceList.size() > 3 ? attendanceList.subList(0, 3) : attendanceList);
                mAdapter.changeItem(checkInCard);

                if (mFeedCache != null) {
                    // The changed card is written back so the cached feed matches what is shown.
                    mFeedCache.write(checkInCard);
                }

                break;
            }
        }
    }

    @Override
    protected void handleLocalChange() {
        // This stamp is what onResume and onPullToRefresh compare against UPDATE_INTERVAL_MS.
        if (mFeedCache != null) {
            mFeedCache.updateLastTimeChecked();
        }
    }

    @Override
    protected void onActivityObserverResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    getFeedItems();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Refetches only when a cache exists and was last checked more than UPDATE_INTERVAL_MS
        // ago; otherwise, including when there is no cache, the refresh ends without a request.
        if (mFeedCache != null && (System.currentTimeMillis() - mFeedCache.getLastTimeChecked()) > UPDATE_INTERVAL_MS) {
            getFeedItems();
            FeedUtil.trackRefresh(true);
        } else {
            FeedUtil.trackRefresh(false);
            onFinishedSettingAllItems();
        }

        hideUpdatePill();
    }

    /**
     * Pending cards are dropped only while the pill is visible.
     */
    private void hideUpdatePill() {
        // When we pull to refresh or push a local change the update pill is no longer relevant
        if (mUpdatePill.getVisibility() == View.VISIBLE) {
            mUpdatePill.setVisibility(View.GONE);

            if (mAvailableFeedUpdateCards != null && !mAvailableFeedUpdateCards.isEmpty()) {
                mAvailableFeedUpdateCards.clear();
            }
        }
    }

    protected void restartFeedUpdateThread() {
        // Does nothing unless the current thread is still running; the replacement waits a full
        // interval and then makes one check.
        if (mFeedUpdateThread != null && mFeedUpdateThread.isAlive()) {
            mFeedUpdateThread.interrupt();
            mFeedUpdateThread = new FeedUpdateThread(true, false);
            mFeedUpdateThread.start();
        }
    }

    /**
     * Background check that compares the server feed with the adapter and reveals the update pill;
     * with loop true it repeats every UPDATE_INTERVAL_MS until interrupted.
     */
    protected class FeedUpdateThread extends Thread {

        protected boolean mWaitInitially;
        protected boolean mLoop;

        public FeedUpdateThread(boolean waitInitially, boolean loop) {
            mWaitInitially = waitInitially;
            mLoop = loop;
        }

        @Override
        public void run() {
            try {
                // A wait of 0 makes the first check happen immediately.
                Thread.sleep(mWaitInitially ? FeedFragment.UPDATE_INTERVAL_MS : 0);

                do {
                    String guideId = "";
                    if (GlobalsUtil.GUIDE != null) {
                        guideId = GlobalsUtil.GUIDE.getProductIdentifier();
                    }

                    // A blocking call, made here because this code runs off the main thread.
                    Object object = mClient.requestSync(FeedApi.class, "getFeed", guideId);
                    if (object != null && object instanceof GetFeedResponse) {
                        GetFeedResponse getFeedResponse = (GetFeedResponse) object;
                        if (feedChangesFound(getFeedResponse)) {
                            // Set on this thread; the main thread reads it when the pill is tapped
                            // or hidden.
                            mAvailableFeedUpdateCards = getFeedResponse.getCards();

                            // View changes are posted to the main looper because views may only be
                            // touched on the UI thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    translateUpdatePillRelativeToBanner();
                                    mRecyclerView.addOnScrollListener(mUpdatePillOnScrollListener);
                                    mUpdatePill.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    if (mLoop) {
                        Thread.sleep(FeedFragment.UPDATE_INTERVAL_MS);
                    }
                } while (mLoop);
            } catch (InterruptedException e) {
                // An interrupt during either sleep ends the thread quietly, leaving only a debug
                // log line.
                Log.d("FeedFragment", "update pill thread interrupted.");
            }
        }
    }
}
