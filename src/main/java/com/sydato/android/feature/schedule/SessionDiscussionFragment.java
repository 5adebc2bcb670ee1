/*
 * Shows the discussion feed for one schedule session by reusing FeedFragment with its own comments
 * request, cache and empty view. onCreate resolves the guide. When the guide has a product
 * identifier, onCreate also opens a per-session cache; otherwise the cache stays null and every
 * cache step below is skipped. The initial load and pull-to-refresh go to the network only once
 * the cache's last check is older than UPDATE_INTERVAL_MS. Successful fetches and locally created
 * or deleted posts update the cache and stamp its check time.
 */
package com.sydato.android.feature.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.cache.FeedSessionDiscussionCache;
import com.sydato.android.feed.CreatePostActivity;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.ui.FeedFragment;
import com.sydato.android.feed.ui.FeedItemAdapter;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.model.GuideParams;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import java.util.List;

import retrofit2.Response;

public class SessionDiscussionFragment extends FeedFragment {

    private long mSessionId;
    private long mGuideId = -1;
    protected FeedSessionDiscussionCache mFeedSessionDiscussionCache;
    private Guide mGuide;

    /**
     * Both ids travel as string extras in the argument bundle, and onCreate reads them back with
     * Util.getLong under the same keys.
     */
    public static SessionDiscussionFragment newInstance(long sessionId, long guideId) {
        SessionDiscussionFragment fragment = new SessionDiscussionFragment();
        Intent intent = new Intent();
        intent.putExtra("sessionId", String.valueOf(sessionId));
        intent.putExtra("guideId", String.valueOf(guideId));
        fragment.setArguments(intent.getExtras());

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSessionId = Util.getLong(getArguments(), "sessionId");
        mGuideId = Util.getLong(getArguments(), "guideId");
        // The shared GlobalsUtil.GUIDE is reused only when it is set and its id equals mGuideId;
        // otherwise the guide for mGuideId is looked up through GuideParams.
        if(GlobalsUtil.GUIDE == null || (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE_ID != mGuideId)){
            GuideParams guideParams = new GuideParams(mGuideId);
            mGuide = guideParams.getGuide();
        }
        else {
            mGuide = GlobalsUtil.GUIDE;
        }

        if (mGuide != null) {
            // Without a non-empty product identifier no cache exists, so shouldUpdate is false and
            // loadFromCache fails: the initial load always fetches, while pull-to-refresh never
            // does.
            if (!TextUtils.isEmpty(mGuide.getProductIdentifier())) {
                mFeedSessionDiscussionCache = new FeedSessionDiscussionCache(getContext(), mGuide.getProductIdentifier(), mSessionId);
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onEventMainThread(FeedEvent feedEvent) {
        switch (feedEvent.getEventType()) {
            case CREATED:
                // The new post is inserted, the list snaps to the top and the post is cached, so
                // it shows without a refetch; the cast requires the RecyclerView to use
                // LinearLayoutManagerWithCustomScrollers.
                mAdapter.addItem(feedEvent.getFeedItem(), 1, 0);
                ((LinearLayoutManagerWithCustomScrollers) mRecyclerView.getLayoutManager()).snapToPosition(0);

                if (mFeedSessionDiscussionCache != null) {
                    mFeedSessionDiscussionCache.write(feedEvent.getFeedItem());
                }

                handleLocalChange();
                break;
            case DELETED:
                // This case has no break, so after the cache is updated a deletion also falls
                // through to the superclass handler.
                if (mFeedSessionDiscussionCache != null) {
                    mFeedSessionDiscussionCache.delete(feedEvent.getFeedItem());
                }
                handleLocalChange();
            default:
                super.onEventMainThread(feedEvent);
        }
    }

    @Override
    protected void initializeRestClient() {
        mClient = new RestClient(GetFeedResponse.class, mGetFeedCallback);
    }

    @Override
    protected void getInitialItems() {
        // A stale cache forces a fetch; otherwise cached cards are shown, and when loadFromCache
        // returns false (no cache or no cards) the network is used instead.
        if (shouldUpdate()) {
            getFeedItems();
        } else if (!loadFromCache()) {
            getFeedItems();
        }
    }

    @Override
    protected FeedItemAdapter createFeedItemAdapter() {
        return new FeedItemAdapter(getContext(), false) {
            @Override
            protected int getEmptyViewLayoutResource() {
                return R.layout.view_empty_discussion;
            }
        };
    }

    @Override
    protected void handleLocalChange() {
        if (mFeedSessionDiscussionCache != null) {
            mFeedSessionDiscussionCache.updateLastTimeChecked();
        }
    }

    @Override
    protected void onActivityObserverResult(int requestCode, int resultCode, Intent data) {
        // Not implemented
    }

    @Override
    protected void onPullToRefresh() {
        // Inside the update interval no request is made, and the refresh just completes through
        // onFinishedSettingAllItems.
        if (shouldUpdate()) {
            getFeedItems();
        } else {
            onFinishedSettingAllItems();
        }
    }

    @Override
    protected void startCreatePostActivity() {
        Intent intent = new Intent(getContext(), CreatePostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putLong("sessionTagId", mSessionId);
        intent.putExtras(bundle);

        getContext().startActivity(intent);
    }

    /**
     * True only when a cache exists and its last check is more than UPDATE_INTERVAL_MS in the
     * past; a check two intervals ago gives true, half an interval ago gives false.
     */
    private boolean shouldUpdate() {
        return mFeedSessionDiscussionCache != null &&
                ((System.currentTimeMillis() - mFeedSessionDiscussionCache.getLastTimeChecked()) > UPDATE_INTERVAL_MS);
    }

    private void getFeedItems() {
        mClient.requestAsync(FeedApi.class, "getCommentsWithTaggedObject", mGuide != null ? mGuide.getProductIdentifier() : "", "schedule.session", mSessionId);
    }

    protected RestClient.RestCallback mGetFeedCallback = new RestClient.RestCallback() {

        @Override
        public void onSuccess(Response<Object> response) {
            // On an empty or unexpected body, any cached cards are shown, and unlike the success
            // path the check time is not stamped.
            if (response.body() == null || !(response.body() instanceof GetFeedResponse)) {
                // Unexpected response body -- fetch from cache instead.
                loadFromCache();
                return;
            }

            GetFeedResponse getFeedResponse = (GetFeedResponse) response.body();

            cacheFeedSessionDiscussionCards(getFeedResponse.getCards());
            filterAndSetFeedItems(getFeedResponse.getCards());
            handleLocalChange();
        }

        @Override
        public void onFailure(Response<Object> response) {
            onApiCallFailure(response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            onApiCallFailure(t.getLocalizedMessage());
        }
    };

    private boolean loadFromCache() {
        if (mFeedSessionDiscussionCache == null || mFeedSessionDiscussionCache.count() <= 0) {
            return false;
        }

        List<FeedCard> allCards = mFeedSessionDiscussionCache.getCards();

        // Finding one Post among the cached cards sets hasUserPost; if none is found while user
        // posting is disabled, the floating action button is hidden.
        for (FeedCard card : allCards) {
            if (card instanceof Post) {
                hasUserPost = true;
                break;
            }
        }

        if (FeedUtil.isUserPostingDisabled() && !hasUserPost) {
            mFloatingActionButton.setVisibility(View.GONE);
        }

        filterAndSetFeedItems(allCards);

        return true;
    }

    private void cacheFeedSessionDiscussionCards(List<? super FeedCard> allCards) {
        if (allCards == null) {
            return;
        }

        // New cards are written only if clearing the old ones succeeds, so a failed deleteAll
        // leaves the previous cache in place; a null card list changes nothing.
        if(mFeedSessionDiscussionCache != null && mFeedSessionDiscussionCache.deleteAll()) {
            mFeedSessionDiscussionCache.write(allCards);
        }
    }
}
