/*
 * Hosts the admin notification list with pull-to-refresh, a loading overlay, an empty view and an
 * action that opens the notification editor. After inflation it reads the global guide, that
 * guide's menu-item persistence and the intent extras to get guideId, inboxId and
 * productIdentifier, which the action button passes on. It registers itself as the recycler view's
 * refresh listener, and every onRefresh call keeps the swipe spinner in step with loading. The
 * first time loading ends, it hides the overlay and attaches the empty-view helper.
 */
package com.sydato.android.admin.notifications.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.activity.AdminEditNotificationActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.EmptyViewHelper;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

public class NotificationView extends FrameLayout implements NotificationRecyclerView.RefreshListener {

    private Guide guide;
    private String productIdentifier;
    private MenuItemsPersistence persistence;
    private int guideId;
    /**
     * Taken from extra "i" when it is present, otherwise from the persistence's first inbox id;
     * stays 0 when there is no persistence.
     */
    private int inboxId;
    /**
     * Stays true until the first onRefresh(false), so the overlay is hidden only once.
     */
    private boolean isFirstLoad = true;

    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationRecyclerView recyclerView;

    private View emptyView;
    private View loadingOverlay;

    private EmptyViewHelper emptyViewHelper;

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs onFinishInflate to have run outside edit mode, because recyclerView is assigned only
     * there.
     */
    public void refresh() {
        recyclerView.refresh();
    }

    public void trackNotificationsView() {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("MobileAdminNotificationsView")
                .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID)
                .build());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor there is no hosting activity to read, so all setup is skipped.
        if (!isInEditMode()) {

            this.guide = GlobalsUtil.GUIDE;

            // persistence stays null when the global map or the guide is missing, and
            // extractIntentExtras then leaves inboxId at 0.
            if (Persistence.MENU_ITEMS_PERSISTENCE != null) {
                if (guide != null) {
                    persistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guide.getGuideId());
                }
            }

            // Must follow the persistence lookup, because it reads persistence for the default
            // inbox id.
            extractIntentExtras();

            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            recyclerView = (NotificationRecyclerView) findViewById(R.id.recyclerView);
            emptyView = findViewById(R.id.emptyView);
            loadingOverlay = findViewById(R.id.loadingOverlay);

            // Registered before any refresh triggered through this view can report back.
            recyclerView.setRefreshListener(this);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    recyclerView.refresh();
                }
            });

            findViewById(R.id.action).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdminEditNotificationActivity.start(getContext(), guideId, inboxId, productIdentifier);
                }
            });
        }
    }

    private void extractIntentExtras() {

        if (!isInEditMode() && ((Activity)getContext()).getIntent() != null) {

            Bundle extras = ((Activity)getContext()).getIntent().getExtras();

            if (extras != null) {
                try {
                    this.productIdentifier = guide != null ? guide.getProductIdentifier() : "";

                    if (persistence != null) {
                        // Extra "i" is a string parsed to int. A value such as "abc" throws
                        // NumberFormatException, which the catch below prints, and guideId then
                        // stays 0 because it is assigned after this line.
                        inboxId = (extras.containsKey("i")) ? Integer.parseInt(extras.getString("i")) : (int) persistence.getFirstInboxId();
                    }

                    this.guideId = guide != null ? guide.getGuideId() : 0;

                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRefresh(boolean isLoading) {
        swipeRefreshLayout.setRefreshing(isLoading);

        // Only the first completed load hides the overlay and creates the EmptyViewHelper; later
        // loads only update the spinner.
        if (isFirstLoad && !isLoading) {

            loadingOverlay.setVisibility(GONE);
            isFirstLoad = false;

            emptyViewHelper = new EmptyViewHelper(recyclerView, emptyView);
        }
    }
}
