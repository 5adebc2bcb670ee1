/*
 * Hosts a pager whose page 0 lists attendees and whose other pages list connections, and keeps
 * both lists, their alphabet indexers and a keyline under the tabs in step with fetched data and
 * bus events. onFinishInflate wires the pager, adapter and tabs. Attach and detach register and
 * unregister this view on the default EventBus, whose onEventMainThread handlers react to
 * connection, user and request-count changes. refresh starts a background fetch; when it
 * completes, it pushes the result into both lists, rebuilds the indexers and clears the loading
 * state. mInSearchMode, set by the search start and finish methods, stops indexer updates and
 * page-change redraws while a search runs.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.AttendeesLoadedEvent;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.app.activity.user_profile.UserRecyclerViewAdapter;
import com.sydato.android.component.ComponentUserAlphabetIndexer;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult;
import com.sydato.android.messaging.event.AddConnectionsEvent;
import com.sydato.android.messaging.event.AlphabetIndexerVisibilityEvent;
import com.sydato.android.messaging.event.AttendeeSearchFinished;
import com.sydato.android.messaging.event.AttendeeSearchStarted;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.rest.model.User;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * This view holds the view pager and tab group and handles swiping for the attendees list and connections list
 */
public class AttendeesView extends RelativeLayout {
    /**
     * The pager adapter hands out the list container views and their adapters; its getters can
     * return null before a page exists, which is why each use checks them.
     */
    private AttendeesPagerAdapter mPagerAdapter;
    private TabLayout mTabs;
    private ViewPager mViewPager;
    /**
     * Both indexers stay null until an update method finds them by id while holding a non-empty
     * user list; until then the search and visibility handlers skip them.
     */
    private ComponentUserAlphabetIndexer mAlphabetIndexerAttendees;
    private ComponentUserAlphabetIndexer mAlphabetIndexerConnections;
    private View mLoadingOverlay;
    /**
     * Must be set through setSearchMenuItem before refresh runs, because refresh enables and
     * disables it without a null check.
     */
    private MenuItem mSearchMenuItem;

    // Whether a search is currently active
    private boolean mInSearchMode = false;

    // The most recently fetched data
    private NetworkingDataFetchResult mLastNetworkingDataFetchResult;
    private View mTabGroupKeyline;

    public AttendeesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchMenuItem(MenuItem mSearchMenuItem) {
        this.mSearchMenuItem = mSearchMenuItem;
    }

    /**
     * While the flag is set, the indexer update methods and the visibility event leave the
     * indexers hidden, and page changes do not redraw either list.
     */
    public void onAttendeeSearchStarted() {
        EventBus.getDefault().post(new AttendeeSearchStarted());

        mInSearchMode = true;

        if (mAlphabetIndexerAttendees != null) {
            mAlphabetIndexerAttendees.setVisibility(GONE);
        }

        if (mAlphabetIndexerConnections != null) {
            mAlphabetIndexerConnections.setVisibility(GONE);
        }
    }

    /**
     * The connections indexer is shown unconditionally. The attendees one is shown and then
     * re-evaluated by its list container.
     */
    public void onAttendeeSearchFinished() {
        EventBus.getDefault().post(new AttendeeSearchFinished());

        mInSearchMode = false;

        // Re-show the alphabet indexers (if records are present)
        AttendeesListContainerView attendeesListView = mPagerAdapter.getAttendeesListView();
        if (attendeesListView != null && mAlphabetIndexerAttendees != null) {
            mAlphabetIndexerAttendees.setVisibility(VISIBLE);
            attendeesListView.updateAlphabetIndexerVisibility();
        }

        if (mAlphabetIndexerConnections != null) {
            mAlphabetIndexerConnections.setVisibility(VISIBLE);
        }
    }

    /**
     * Called by EventBus on the main thread; only the pager adapter is told about the changed
     * user.
     */
    public void onEventMainThread(ConnectionChangedEvent event) {
        // Check if the AttendeeView is to refresh the View according to the ConnectionChangedEvent
        if (event != null && event.getUser() != null && mPagerAdapter != null) {
            mPagerAdapter.updateAttendee(event.getUser());
        }
    }

    /**
     * Adding connections jumps back to the first tab, the attendees page.
     */
    public void onEventMainThread(AddConnectionsEvent event) {
        mTabs.getTabAt(0).select();
    }

    /**
     * Ignored while searching, so the event cannot bring back an indexer that the search hid.
     */
    public void onEventMainThread(AlphabetIndexerVisibilityEvent event) {
        if (mAlphabetIndexerAttendees != null && !mInSearchMode) {
            mAlphabetIndexerAttendees.setVisibility(event.getShouldShow() ? VISIBLE : GONE);
        }
    }

    public void onEventMainThread(CurrentUserUpdatedEvent event) {
        // Reload the lists with the updated current user
        refresh(true);
    }

    public void onEventMainThread(AdjustIncomingRequestsEvent event) {
        if (event != null && mPagerAdapter != null && mPagerAdapter.getAttendeesAdapter() != null) {
            // VIEW_ALL expands the incoming requests to all of them; every other action collapses
            // them to the adapter's minimum.
            switch (event.getViewAction()) {
                case VIEW_ALL:
                    mPagerAdapter.getAttendeesAdapter().showAllRequests();
                    break;
                default:
                    mPagerAdapter.getAttendeesAdapter().showLessRequests();
                    break;
            }

            // Need to update the alphabet indexer
            updateAlphabetIndexerAttendees();
        }
    }

    /**
     * Passes false as the fetch task's forceRefresh flag; the current-user handler passes true
     * instead.
     */
    public void refresh() {
        refresh(false);
    }

    /**
     * Hides the check-in banner, shows the overlay and disables search. Search stays disabled
     * until onPostExecute re-enables it.
     */
    public void refresh(boolean forceRefresh) {
        EventBus.getDefault().post(new ToggleCheckInBannerEvent(false));

        mLoadingOverlay.setVisibility(VISIBLE);
        mSearchMenuItem.setEnabled(false);

        if (mLoadingOverlay.getVisibility() != VISIBLE) {
            mLoadingOverlay.setVisibility(VISIBLE);
        }

        // onPostExecute runs on the main thread after the background fetch, so it may touch views
        // directly. The result is cached so that later page switches can redraw a list without
        // another fetch.
        new AsyncTaskNetworkingDataFetch(getContext(), forceRefresh) {
            @Override
            protected void onPostExecute(NetworkingDataFetchResult fetchResult) {
                super.onPostExecute(fetchResult);

                mLastNetworkingDataFetchResult = fetchResult;

                refreshAttendeesView(fetchResult);
                refreshConnectionsView(fetchResult);

                // The indexers are rebuilt only after both lists are refreshed, because they read
                // their users from the adapters that the refresh just filled.
                updateAlphabetIndexerAttendees();
                updateAlphabetIndexerConnections();

                // Hide the spinner
                mLoadingOverlay.setVisibility(GONE);
                mSearchMenuItem.setEnabled(true);

                // Posted last, so listeners see fully populated lists and a re-enabled search
                // item.
                EventBus.getDefault().post(new AttendeesLoadedEvent());
            }

        }.execute();
    }

    /**
     * Redraws from the cached result, which is null until the first fetch finishes.
     */
    private void refreshAttendeesView() {
        refreshAttendeesView(mLastNetworkingDataFetchResult);
    }

    private void refreshAttendeesView(NetworkingDataFetchResult fetchResult) {
        AttendeesListContainerView attendeesListView = mPagerAdapter.getAttendeesListView();
        if (attendeesListView != null) {
            attendeesListView.refresh(fetchResult);
        }
    }

    private void refreshConnectionsView() {
        refreshConnectionsView(mLastNetworkingDataFetchResult);
    }

    private void refreshConnectionsView(NetworkingDataFetchResult fetchResult) {
        AttendeesConnectionListContainerView attendeesConnectionListView = mPagerAdapter.getAttendeesConnectionListView();
        if (attendeesConnectionListView != null) {
            attendeesConnectionListView.refresh(fetchResult);
        }
    }

    /**
     * Skipped in the layout editor. Outside it, this assigns the pager, adapter, tabs, overlay and
     * keyline, which the other methods dereference.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            mViewPager = (ViewPager) findViewById(R.id.view_pager);
            mPagerAdapter = new AttendeesPagerAdapter(getContext());
            // Picking an item in either list collapses an open search action view.
            mPagerAdapter.setItemSelectedListener(new AttendeesPagerAdapter.ItemSelectedListener() {
                @Override
                public void onItemSelected() {
                    if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
                        mSearchMenuItem.collapseActionView();
                    }
                }
            });
            mViewPager.setAdapter(mPagerAdapter);

            mTabs = (TabLayout) findViewById(R.id.tab_group);
            mTabs.setupWithViewPager(mViewPager);

            // On each page change, the keyline is recomputed for the newly selected tab and,
            // outside search, that page's list is redrawn from the last fetched result.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs) {
                @Override
                public void onPageSelected(int position) {
                    toggleTabGroupKeyline();

                    if (!mInSearchMode) {
                        // Page 0 redraws the attendees list, and every other page redraws the
                        // connections list.
                        if (position == 0) {
                            refreshAttendeesView();
                        } else {
                            refreshConnectionsView();
                        }
                    }
                }
            });

            mLoadingOverlay = findViewById(R.id.loadingOverlayAttendeesView);
            mTabGroupKeyline = findViewById(R.id.tab_group_keyline);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // Registration makes the onEventMainThread methods receive events; it is paired with
            // the unregister in onDetachedFromWindow so a detached view stops receiving them.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);

        super.onDetachedFromWindow();
    }

    /**
     * Applies the same query to both lists, skipping any page whose container is not yet
     * available.
     */
    protected void search(String searchQuery) {
        AttendeesListContainerView attendeesListView = mPagerAdapter.getAttendeesListView();
        if (attendeesListView != null) {
            attendeesListView.search(searchQuery);
        }

        AttendeesConnectionListContainerView attendeesConnectionListView = mPagerAdapter.getAttendeesConnectionListView();
        if (attendeesConnectionListView != null) {
            attendeesConnectionListView.search(searchQuery);
        }
    }

    /**
     * Looks at the selected tab's adapter; if that page's container is null, the keyline keeps its
     * current visibility.
     */
    private void toggleTabGroupKeyline() {
        if (mTabs.getSelectedTabPosition() == 0) {
            AttendeesListContainerView attendeesListView = mPagerAdapter.getAttendeesListView();

            if (attendeesListView != null) {
                mTabGroupKeyline.setVisibility(shouldShowTabGroupKeyline(attendeesListView.getAdapter()) ? VISIBLE : GONE);
            }
        } else {
            AttendeesConnectionListContainerView attendeesConnectionListView = mPagerAdapter.getAttendeesConnectionListView();

            if (attendeesConnectionListView != null) {
                mTabGroupKeyline.setVisibility(shouldShowTabGroupKeyline(attendeesConnectionListView.getAdapter()) ? VISIBLE : GONE);
            }
        }
    }

    private boolean shouldShowTabGroupKeyline(UserRecyclerViewAdapter adapter) {
        // Only the first row's view type matters. The keyline shows when it is 11 or 12 and hides
        // for a null adapter or any other type.
        return adapter != null && (adapter.getItemViewType(0) == 11 || adapter.getItemViewType(0) == 12);
    }

    public void updateAlphabetIndexerAttendees() {
        // Leaves the indexer alone while searching or before an attendees adapter exists, but
        // still recomputes the keyline at the end.
        if (!mInSearchMode && mPagerAdapter != null && mPagerAdapter.getAttendeesAdapter() != null) {
            AttendeesListContainerView attendeesListView = mPagerAdapter.getAttendeesListView();

            List<User> allUsers = mPagerAdapter.getAttendeesAdapter().getAllUsers(true);

            // With no users (null or empty) or no list container, the indexer is hidden instead of
            // being rebuilt.
            if (attendeesListView != null && allUsers != null && !allUsers.isEmpty()) {
                // Need to get a hold of the views after inflated
                if (mAlphabetIndexerAttendees == null) {
                    mAlphabetIndexerAttendees = (ComponentUserAlphabetIndexer) findViewById(R.id.attendeesAlphabetIndexer);
                }

                if (mAlphabetIndexerAttendees != null) {
                    mAlphabetIndexerAttendees.updateAlphabetIndexer(allUsers, attendeesListView.getAttendeesListView());
                }
            } else if (mAlphabetIndexerAttendees != null) {
                mAlphabetIndexerAttendees.setVisibility(GONE);
            }
        }

        toggleTabGroupKeyline();
    }

    public void updateAlphabetIndexerConnections() {
        // Mirrors the attendees version but reads the connections adapter and list, and also
        // forces the indexer visible after rebuilding it.
        if (!mInSearchMode && mPagerAdapter != null && mPagerAdapter.getConnectionsAdapter() != null) {
            AttendeesConnectionListContainerView attendeesConnectionListView = mPagerAdapter.getAttendeesConnectionListView();

            List<User> allUsers = mPagerAdapter.getConnectionsAdapter().getAllUsers(true);

            if (attendeesConnectionListView != null && allUsers != null && !allUsers.isEmpty()) {

                // Need to get a hold of the views after inflated
                if (mAlphabetIndexerConnections == null) {
                    mAlphabetIndexerConnections = (ComponentUserAlphabetIndexer) findViewById(R.id.connectionsAlphabetIndexer);
                }

                if (mAlphabetIndexerConnections != null) {
                    mAlphabetIndexerConnections.updateAlphabetIndexer(allUsers, attendeesConnectionListView.getConnectionsListView());
                    mAlphabetIndexerConnections.setVisibility(VISIBLE);
                }
            } else if (mAlphabetIndexerConnections != null) {
                mAlphabetIndexerConnections.setVisibility(GONE);
            }
        }

        toggleTabGroupKeyline();
    }
}
