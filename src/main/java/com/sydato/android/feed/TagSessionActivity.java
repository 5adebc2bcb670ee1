/*
 * Lists the current guide's sessions one page of RESULT_LIMIT rows at a time, and returns the row
 * the user taps to the caller as RESULT_OK with guideId and sessionId extras, or RESULT_CANCELED
 * from the home button. onCreate starts the first page, the scroll listener asks for further pages
 * through loadMoreSessions, and typing in the toolbar's SearchView restarts from the first page
 * with a text query. Every request goes through loadSessions(query, listener), which reads
 * mResultOffset and sets mLoading. The two listeners then replace or extend the adapter's rows and
 * clear mLoading. mInSearchMode, set when the SearchView joins or leaves the toolbar, picks the
 * query that later pages use.
 */
package com.sydato.android.feed;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.feed.ui.ScheduleRecyclerCursorAdapter;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.MenuUtil;

import java.util.List;

public class TagSessionActivity extends ObservableActivity {
    /**
     * Rows per page, and also the step by which mResultOffset moves for each further page.
     */
    private static final int RESULT_LIMIT = 100;
    /**
     * How many rows before the end of the loaded list the next page is asked for; with 100 rows
     * loaded, it is asked for once the first visible position plus the visible count reaches 50.
     */
    private static final int LOADING_OFFSET_FROM_END = 50;
    /**
     * True from the moment a request is queued until one of the two listeners runs; while it is
     * set, the scroll listener asks for no page.
     */
    private boolean mLoading;
    /**
     * Start of the page being asked for; reset to 0 for each first-page load and raised by
     * RESULT_LIMIT before each further page.
     */
    private int mResultOffset;
    private RecyclerView mRecyclerView;
    private View mLoadingOverlay;
    private ScheduleRecyclerCursorAdapter mAdapter;
    private LoadSessionItems mLoadItems;
    private String mSearchText;
    /**
     * Tracks whether the SearchView is a child of the toolbar; it decides the query for later
     * pages and blocks the empty-result retry.
     */
    private boolean mInSearchMode;
    /**
     * True when the non-search query asks for current events only; set only by
     * loadSessions(boolean).
     */
    private boolean mOnlyCurrentEvents;
    private LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tag_session);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_close, R.color.navbar_icon_primary);
        // The SearchView action view is added to the toolbar when search expands and removed when
        // it collapses, so watching the toolbar's children keeps mInSearchMode in step with what
        // is on screen.
        toolbar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof SearchView) {
                    ((SearchView) child).onActionViewExpanded();
                    mInSearchMode = true;
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child instanceof SearchView) {
                    ((SearchView) child).onActionViewCollapsed();
                    mInSearchMode = false;
                }
            }
        });

        mLoadingOverlay = findViewById(R.id.loadingOverlayTagSession);

        mRecyclerView = (RecyclerView) findViewById(R.id.tagSessionsRecyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);

        mResultOffset = 0;

        // The overlay stays up until a listener call hides it.
        mLoadingOverlay.setVisibility(View.VISIBLE);

        // Passing false asks for current events only; mLoadAllSessionListener falls back to every
        // event if that page is empty.
        loadSessions(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        MenuUtil.tintIcon(getApplicationContext(), searchMenuItem, R.color.navbar_icon_primary);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getApplicationContext().getResources().getString(R.string.SEARCH_HINT));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since the
                // results already follow the typed text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change, including clearing the text, starts a new first-page search with
                // the whole current text.
                mSearchText = newText;
                searchSessions();
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                                                         @Override
                                                         public void onFocusChange(View v, boolean hasFocus) {
                                                             if (!hasFocus) {
                                                                 v.clearFocus();
                                                             }
                                                         }
                                                     }
        );


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home leaves without a choice: RESULT_CANCELED with an empty intent.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisItem = mLayoutManager.findFirstVisibleItemPosition();

            // Load the next page once the user scrolls near the end of the loaded items
            if ((visibleItemCount + firstVisItem) >= (totalItemCount - LOADING_OFFSET_FROM_END) && firstVisItem >= 0) {
                // The next page is asked for only while the last one came back full, e.g. offset
                // 100 needs 200 items; together with mLoading this keeps one page request in
                // flight at a time.
                if (totalItemCount >= (mResultOffset + RESULT_LIMIT) && !mLoading) {
                    mLoading = true;
                    // The offset is raised before the request so that loadSessions reads the new
                    // page's start from it.
                    mResultOffset += RESULT_LIMIT;
                    loadMoreSessions();
                }
            }

        }
    };

    private void loadMoreSessions() {

        // In search mode more pages of the same text query are loaded; otherwise more pages of the
        // query that gave the first page.
        if (mInSearchMode) {
            loadSessions(new SessionQuery(((int) GlobalsUtil.GUIDE_ID), mSearchText), mLoadMoreSessionListener);
        } else {
            loadSessions(new SessionQuery(((int) GlobalsUtil.GUIDE_ID), mOnlyCurrentEvents, new long[]{}), mLoadMoreSessionListener);
        }

    }

    private void loadSessions(boolean isOnlyFavorites) {
        // Starts over at the first page; true here clears mOnlyCurrentEvents, so the query covers
        // every event.
        mResultOffset = 0;
        mOnlyCurrentEvents = !isOnlyFavorites;
        loadSessions(new SessionQuery(((int) GlobalsUtil.GUIDE_ID), mOnlyCurrentEvents, new long[]{}), mLoadAllSessionListener);
    }

    private void searchSessions() {
        // A new text restarts at offset 0, and its result replaces the list through
        // mLoadAllSessionListener.
        mResultOffset = 0;
        loadSessions(new SessionQuery(((int) GlobalsUtil.GUIDE_ID), mSearchText), mLoadAllSessionListener);
    }

    protected LoadSessionItems.Listener mLoadAllSessionListener = new LoadSessionItems.Listener() {
        @Override
        public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> sessions) {
            // An empty first page of the current events, outside search mode, retries once with
            // every event through loadSessions(true).
            if (sessions == null || sessions.isEmpty()) {
                if (!mInSearchMode && mOnlyCurrentEvents) {
                    mLoadingOverlay.setVisibility(View.VISIBLE);
                    loadSessions(true);
                } else if (mAdapter != null && sessions != null) {
                    // A search that finds nothing empties the list.
                    mAdapter.refresh(cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, sessions);
                }
            } else {
                if (cursor != null && this != null && mRecyclerView != null) {
                    // The adapter and its row click handler are made once, on the first non-empty
                    // page; later first pages only refresh it.
                    if (mAdapter == null) {
                        mAdapter = new ScheduleRecyclerCursorAdapter(getApplicationContext(), cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, sessions, true, false);
                        mAdapter.setOnRowSelectionListener(new ScheduleRecyclerCursorAdapter.onRowSelectionListener() {
                            @Override
                            public void onItemClicked(Context context, int position) {
                                // Rows of later pages have no row in the first page's cursor, so
                                // the row's own id is read.
                                Intent intent = new Intent();
                                intent.putExtra("guideId", GlobalsUtil.GUIDE_ID);
                                intent.putExtra("sessionId", mAdapter.getItemId(position));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.refresh(cursor, GlobalsUtil.GUIDE.getSummary().dateTimeZone, sessions);
                    }
                }
            }
            // Reached on every path, so an empty page never leaves the overlay shown or mLoading
            // set.
            mLoadingOverlay.setVisibility(View.GONE);
            mLoadItems = null;
            mLoading = false;
        }
    };

    protected LoadSessionItems.Listener mLoadMoreSessionListener = new LoadSessionItems.Listener() {
        @Override
        public void onCursorLoaded(Cursor cursor, List<ScheduleRowData> sessions) {
            // A page with no rows adds nothing, and mResultOffset stays raised, so 100 rows at
            // offset 100 fail the scroll check 100 >= 200 and no more pages are asked for.
            if (!(sessions == null || sessions.isEmpty()) && cursor != null && this != null && mRecyclerView != null) {
                // Rows are appended after those already shown rather than replacing them.
                mAdapter.addItems(sessions);
            }
            mLoadingOverlay.setVisibility(View.GONE);
            mLoadItems = null;
            mLoading = false;
        }
    };

    private void loadSessions(SessionQuery query, LoadSessionItems.Listener listener) {
        // Set here as well as in the scroll listener, so first-page loads and searches also block
        // further page requests until a listener runs.
        mLoading = true;

        // Callers must set mResultOffset before calling, since it is read here as the page start.
        query.setLimit(RESULT_LIMIT);
        query.setOffset(mResultOffset);

        // The loader stays in mLoadItems until its listener clears it, and it is queued rather
        // than run at once.
        mLoadItems = LoadSessionItems.getLoadAll(query, GlobalsUtil.GUIDE, TagSessionActivity.this);
        mLoadItems.setListener(listener);
        mLoadItems.queueSerial();
    }

}
