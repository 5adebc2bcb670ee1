/*
 * Container for the admin sessions screen that ties pull-to-refresh to the schedule list. A swipe
 * or refresh() asks the ScheduleRecyclerView to reload, and the list reports its loading state
 * back through onRefresh(boolean), which drives the swipe spinner. When the first load finishes,
 * the loading overlay is hidden and the empty-state helper is attached.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.EmptyViewHelper;
import com.sydato.android.util.GlobalsUtil;

public class SessionsView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, ScheduleRecyclerView.RefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ScheduleRecyclerView recyclerView;
    private EmptyViewHelper emptyViewHelper;
    private View emptyView;
    private View loadingOverlay;

    private boolean isFirstLoad = true;

    public SessionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends a screen-view analytics event tagged with the guide and organization ids held in
     * GlobalsUtil.
     */
    public void trackSessionsView() {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("MobileAdminSessionsView")
                .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID)
                .build());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        this.recyclerView = (ScheduleRecyclerView) findViewById(R.id.recyclerView);
        this.emptyView = findViewById(R.id.emptyView);
        this.loadingOverlay = findViewById(R.id.loadingOverlay);

        // Makes this view the recycler's listener; the recycler only scrolls to today on first
        // load when a listener is set.
        this.recyclerView.setRefreshListener(this);
        this.swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        this.recyclerView.refresh();
    }

    @Override
    public void onRefresh(boolean isRefreshing) {
        // The spinner follows the list's own loading state, whether the load came from a swipe or
        // from refresh().
        this.swipeRefreshLayout.setRefreshing(isRefreshing);
        // Runs once, on the first completed load.
        if (isFirstLoad && !isRefreshing) {
            this.loadingOverlay.setVisibility(GONE);
            isFirstLoad = false;
            // Attached only after data has arrived, so the empty view is not shown during the
            // initial load; the field keeps the helper referenced.
            this.emptyViewHelper = new EmptyViewHelper(this.recyclerView, this.emptyView);
        }
    }

    public void refresh() {
        this.recyclerView.refresh();
    }
}
