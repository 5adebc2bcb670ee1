/*
 * Abstract base for a feed screen: it builds the RecyclerView, pull-to-refresh, create-post button
 * and a one-entry copy dialog once, and leaves loading to subclasses through getInitialItems,
 * initializeRestClient, handleLocalChange, onPullToRefresh and onActivityObserverResult. Loaded
 * cards go through filterFeedItems, which passes them to an AsyncFeedFilterTask and gives its
 * result to the FeedItemAdapter. onFinishedSettingAllItems then hides the loading overlay and
 * settles the button and the refresh spinner. EventBus feed events edit the adapter in place and
 * copy each change into a FeedCache for the current guide, which is opened in onResume and closed
 * in onPause. The fragment is retained, so views outlive a recreated activity and onAttach
 * re-binds the pieces tied to the activity.
 */
package com.sydato.android.feed.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.component.ComponentSpinner;
import com.sydato.android.feed.AsyncFeedFilterTask;
import com.sydato.android.feed.CreatePostActivity;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.LikeSyncCompleted;
import com.sydato.android.messaging.event.LikeUpdatedEvent;
import com.sydato.android.messaging.event.OpenCreatePostEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class FeedFragment extends ModuleFragment {

    protected static final String TAG = "FeedFragment";

    protected static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    protected static final boolean FILTER_FEED_ITEMS = false;

    protected RestClient mClient;

    protected ObservableActivity mObservableActivity;

    /**
     * When true, the create-post button stays visible even while user posting is disabled; this
     * class only reads it.
     */
    protected boolean hasUserPost = false;

    protected View mContentView;
    protected RecyclerView mRecyclerView;
    protected FeedItemAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected View mLoadingOverlay;
    protected SwipeRefreshLayout mSwipeContainer;
    protected FloatingActionButton mFloatingActionButton;
    /**
     * The card waiting for the copy dialog: a COPY event sets it, and picking Copy uses it and
     * clears it.
     */
    protected FeedCard mCopyFeedCard;
    protected ComponentSpinner mCopySpinner;
    /**
     * Stays null when no guide with a product identifier exists at view creation; every use checks
     * for null first.
     */
    protected FeedCache mFeedCache;

    public static final int LOGIN_REQUEST_CODE = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields and inflated view across configuration changes,
        // which the null check in onCreateView depends on.
        setRetainInstance(true);
        // The host activity must implement ObservableActivity, or this cast throws
        // ClassCastException.
        mObservableActivity = (ObservableActivity) getContext();
        // Subclass hook that runs before any view exists.
        initializeRestClient();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is built once and reused when the activity is recreated, so
        // getInitialItems also runs only on first creation.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.activity_feed, container, false);

            // The adapter does not exist yet, so the background gets the 3 percent darkening used
            // for a non-empty feed.
            refreshFeedBackgroundColor();

            mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.feed_recycler_view);
            mLoadingOverlay = mContentView.findViewById(R.id.loading_overlay_feed);
            mFloatingActionButton = (FloatingActionButton) mContentView.findViewById(R.id.createPostFabButton);
            mSwipeContainer = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipeContainer);

            mLayoutManager = new LinearLayoutManagerWithCustomScrollers(getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = createFeedItemAdapter();
            mRecyclerView.setAdapter(mAdapter);

            mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCreatePost();
                }
            });

            // Setup refresh listener which triggers new data loading
            mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    FeedFragment.this.onPullToRefresh();
                }
            });
            // Configure the refreshing colors
            mSwipeContainer.setColorSchemeResources(R.color.app_bgd_icon_primary);


            // The dialog has a single entry; the listener compares the selection against this same
            // string resource.
            List<String> spinnerItems = new ArrayList<>();
            spinnerItems.add(getContext().getString(R.string.COPY));
            mCopySpinner = new ComponentSpinner(getContext(), ComponentSpinner.SpinnerMode.DIALOG, spinnerItems);
            mCopySpinner.setOnItemSelectedListener(mCopySpinnerLister, true);

            if(GlobalsUtil.GUIDE != null && !TextUtils.isEmpty(GlobalsUtil.GUIDE.getProductIdentifier())) {
                mFeedCache = new FeedCache(getContext(), GlobalsUtil.GUIDE.getProductIdentifier());
            }
            getInitialItems();
        }
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFeedCache != null)
            mFeedCache.open();
        // Activity results come through the observable only between onResume and onPause.
        mObservableActivity.activityObservable.register(activityObserver);
    }

    @Override
    public void onPause() {
        // Closes a copy dialog that may still be showing before the fragment leaves the
        // foreground.
        if (mCopySpinner != null)
            mCopySpinner.dismiss();
        if(mFeedCache != null)
            mFeedCache.close();
        mObservableActivity.activityObservable.unregister(activityObserver);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment is retained, so each activity it comes to after a configuration change is
        // the one that results and the copy dialog go through.
        mObservableActivity = (ObservableActivity) activity;
        // Rebuilt only if onCreateView already made one, because the old dialog was built with the
        // previous activity's context.
        if (mCopySpinner != null) {
            mCopySpinner = new ComponentSpinner(activity, ComponentSpinner.SpinnerMode.DIALOG, Collections.singletonList(activity.getString(R.string.COPY)));
            mCopySpinner.setOnItemSelectedListener(mCopySpinnerLister, true);
        }
        // EventBus stays registered from attach to detach, longer than the activity observer, so
        // feed events can arrive while the fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    protected AdapterView.OnItemSelectedListener mCopySpinnerLister = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Compares against the string read through the application context and clears the
            // pending card once it is copied.
            if(parent.getSelectedItem().equals(getActivity().getApplicationContext().getString(R.string.COPY))) {
                FeedUtil.copy(getActivity().getApplicationContext(), mCopyFeedCard);
                mCopyFeedCard = null;
            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so the adapter
     * updates here run on the UI thread.
     */
    public void onEventMainThread(FeedEvent event) {
        switch(event.getEventType()) {
            case DELETED: {
                mAdapter.removeItem(event.getFeedItem());
                if(mFeedCache != null)
                    mFeedCache.delete(event.getFeedItem());
                handleLocalChange();
            }
            break;

            case CREATED: {
                mAdapter.addItem(event.getFeedItem(), 1, 1);

                // Scroll to top of the feed so the new post is visible
                LinearLayoutManagerWithCustomScrollers layoutManager = (LinearLayoutManagerWithCustomScrollers) mRecyclerView.getLayoutManager();
                layoutManager.snapToPosition(0);

                if(mFeedCache != null)
                    mFeedCache.write(event.getFeedItem());
                handleLocalChange();
            }
            break;

            case UPDATED_POST: {
                if (event.getFeedItem() != null && event.getFeedItem() instanceof Posting) {
                    Posting feedItem = (Posting) event.getFeedItem();
                    int postItemIndex;
                    // A temp post id below -1 means the row is still stored under that temporary
                    // id, so the lookup uses it; otherwise the post's own id is used. For example,
                    // temp id -5 finds the row kept under -5.
                    if (event.getTempPostId()!= null && event.getTempPostId() < -1) {
                        postItemIndex = mAdapter.findPostItemIndex(event.getTempPostId().intValue());
                    } else {
                        postItemIndex = mAdapter.findPostItemIndex(feedItem.getId());
                    }

                    // A result of -1 means no matching row, so nothing is replaced, but the
                    // temp-id cleanup below still runs.
                    if (postItemIndex != -1) {
                        int postCardViewType = feedItem.getCardViewType();
                        mAdapter.changeItem(event.getFeedItem(), postCardViewType, postItemIndex);
                    }

                    if (event.getTempPostId()!= null && event.getTempPostId() < -1) {
                        PhotoUtil.removeIdFromPhotoPostUploadProgressSet(event.getTempPostId());
                        // Setting the id to -1 makes the below -1 tests fail afterwards, so this
                        // event no longer counts as carrying a temp id.
                        event.setTempPostId(-1);

                        if (mFeedCache != null) {
                            // Removes the cached entry for the event's previous card.
                            mFeedCache.delete(event.getOldFeedItem());
                        }
                    }
                }
            }
            break;
            case COPY:
                if(event.getFeedItem() != null) {
                    mCopyFeedCard = event.getFeedItem();
                    // Opens the copy dialog; mCopySpinnerLister handles the choice.
                    mCopySpinner.performClick();
                }
                break;

            default: { }
        }
    }

    public void onEventMainThread(LikeSyncCompleted event) {
        // A like sync can touch any card, so every row is bound again.
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(LikeUpdatedEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(CurrentUserUpdatedEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(OpenCreatePostEvent event) {
        openCreatePost();
    }

    /**
     * Sends results to the subclass hook first, then to the base Observer behaviour, whose return
     * value is passed back.
     */
    final protected ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FeedFragment.this.onActivityObserverResult(requestCode, resultCode, data);
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful LOGIN_REQUEST_CODE result goes on to the create-post screen; a
        // cancelled login does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOGIN_REQUEST_CODE:
                    startCreatePostActivity();
                    break;
            }
        }
    }

    protected abstract void getInitialItems();

    protected abstract void initializeRestClient();

    protected abstract void handleLocalChange();

    protected abstract void onPullToRefresh();

    protected abstract void onActivityObserverResult(final int requestCode, final int resultCode, final Intent data);

    protected FeedItemAdapter createFeedItemAdapter() {
        return new FeedItemAdapter(getContext());
    }

    /**
     * Removes in place every element that is not a Sponsor, leaving only sponsors in the given
     * list.
     */
    protected void filterFeedItemsDebugMode(List<? super FeedCard> cards) {
        // Remove all feed items that are not sponsors.
        Iterator<? super FeedCard> iter = cards.iterator();
        while (iter.hasNext()) {
            if (!(iter.next() instanceof Sponsor)) {
                iter.remove();
            }
        }
    }

    protected void filterFeedItems(List<? super FeedCard> cards) {
        // A null list clears the adapter and runs the completion UI at once, without starting a
        // background task.
        if (cards == null) {
            mAdapter.setAllItems(null);
            onFinishedSettingAllItems();
            return;
        }

        if ("release".equals("debug") && FILTER_FEED_ITEMS) {
            filterFeedItemsDebugMode(cards);
        }

        // With no positive guide id, the method returns before any adapter update or completion
        // step.
        if (GlobalsUtil.GUIDE_ID <= 0) {
            return;
        }

        // The task receives the cards; onPostExecute installs its result in the adapter and then
        // runs the completion UI.
        AsyncFeedFilterTask feedFilterTask = new AsyncFeedFilterTask(cards, getContext()) {
            @Override
            protected void onPostExecute(List<? super FeedCard> sortedFeedCards) {
                mAdapter.setAllItems(sortedFeedCards);
                onFinishedSettingAllItems();
            }
        };
        feedFilterTask.execute();
    }

    protected void filterAndSetFeedItems(List<? super FeedCard> allItems){
        filterFeedItems(allItems);
    }

    protected void cacheFeedCards(List<? super FeedCard> cards) {
        // The write runs only after deleteAll succeeds, so the cache is replaced as a whole; a
        // failed delete leaves the old entries and skips the write.
        if (cards != null && mFeedCache != null && mFeedCache.deleteAll()) {
            mFeedCache.write(cards);
        }
    }

    protected void openCreatePost() {
        // The checks run in order: disabled posting wins over login, logged-out users who are not
        // SSO clients get the login prompt, and SSO clients skip the login check.
        if (FeedUtil.isUserPostingDisabled()) {
            ToastUtil.showToastBottom(getContext(), getString(R.string.DISABLE_USER_POSTING_MESSAGE));
        } else if (!AccountUtil.isSSOClient(getContext())
                && !SessionState.getInstance(getContext()).isUserLoggedIn()) {
            new android.support.v7.app.AlertDialog.Builder(getContext())
                    .setMessage(getContext().getResources().getString(R.string.LOGIN_TO_CREATE_POST))
                    .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The login result comes back to onActivityResult with
                            // LOGIN_REQUEST_CODE.
                            SignUpForkActivity.startForResult(FeedFragment.this, LOGIN_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        } else {
            startCreatePostActivity();
        }
    }

    protected void startCreatePostActivity() {
        //start create post activity
        Intent intent = new Intent(getContext(), CreatePostActivity.class);
        // Adds NEW_TASK to an intent that is started from getContext().
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Runs after every full list set and applies the same button-visibility rule as
     * onApiCallFailure.
     */
    protected void onFinishedSettingAllItems() {
        refreshFeedBackgroundColor();

        mLoadingOverlay.setVisibility(View.GONE);
        if (FeedUtil.isUserPostingDisabled() && !hasUserPost) {
            mFloatingActionButton.setVisibility(View.GONE);
        } else {
            mFloatingActionButton.setVisibility(View.VISIBLE);
        }
        mSwipeContainer.setRefreshing(false);
    }

    protected void onApiCallFailure(String displayableMsg) {
        mLoadingOverlay.setVisibility(View.GONE);
        if (FeedUtil.isUserPostingDisabled() && !hasUserPost) {
            mFloatingActionButton.setVisibility(View.GONE);
        } else {
            mFloatingActionButton.setVisibility(View.VISIBLE);
        }
        mSwipeContainer.setRefreshing(false);

        // After the client reports the error, an adapter that still shows nothing gets a null
        // list.
        mClient.onApiCallFailure(getContext(), displayableMsg);

        if (mAdapter.getItemCount() == 0) {
            mAdapter.setAllItems(null);
        }
    }

    protected void refreshFeedBackgroundColor() {
        if (getContext() != null && mContentView != null) {
            // An adapter showing its empty view gives 0 and leaves the base color unchanged;
            // otherwise 3 becomes 0.03f, darkening the base color by that amount.
            int darkenAmount = (mAdapter != null && mAdapter.isEmptyViewShown()) ? 0 : 3;
            mContentView.setBackgroundColor(ColorUtil.darkenColorByAmount(getContext().getResources()
                    .getColor(R.color.app_bgd), darkenAmount / 100.0f, true));
        }
    }
}
