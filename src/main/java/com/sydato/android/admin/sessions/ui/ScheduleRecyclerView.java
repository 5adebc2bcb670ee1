/*
 * A RecyclerView that reads the guide from the hosting Activity's intent, lists the persisted
 * session data through a ScheduleListAdapter and starts a refresh as soon as it is built. The
 * adapter reports its loading state through onRefresh, which this view passes on to its own
 * RefreshListener. When the first load finishes, and a listener is set, it scrolls to today's row
 * if the adapter has one; onFoundToday also scrolls there.
 */
package com.sydato.android.admin.sessions.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.recyclerview.GuidebookRecyclerView;
import com.sydato.android.util.Guide;

public class ScheduleRecyclerView extends GuidebookRecyclerView
        implements ScheduleListAdapter.RefreshListener, ScheduleListAdapter.TodayScrollListener {

    private String productIdentifier;
    private Guide guide;

    private ScheduleListAdapter adapter;
    private RefreshListener listener;
    private boolean isFirstLoad = true;

    public ScheduleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode (layout preview) there is no Activity intent or stored data, so nothing is
        // built and adapter stays null.
        if (!isInEditMode()) {
            // Must run before the adapter is created, because the adapter is given the guide read
            // here.
            extractIntentExtras();
            adapter = new ScheduleListAdapter(context, guide, SessionState.getInstance(context).getData(), this, this);
            setAdapter(adapter);

            // Starts the first load right away; its completion reaches onRefresh below.
            adapter.refresh();
        }
    }

    public void refresh() {
        adapter.refresh();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    private void scrollToToday() {
        smoothScrollToPosition(adapter.getTodayIndex());
    }

    private void extractIntentExtras() {
        if (isInEditMode()) return;
        // The cast assumes the view was inflated with an Activity context.
        if (((Activity)getContext()).getIntent() != null) {
            Bundle bundle = ((Activity)getContext()).getIntent().getExtras();
            if (bundle != null) {
                try {
                    GuideParams params = new GuideParams(bundle);
                    this.guide = params.getGuide();
                    this.productIdentifier = (this.guide != null) ? params.getGuide().getProductIdentifier() : "";
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRefresh(boolean isRefreshing) {
        // The first-load scroll is only checked when a listener is set; without one, isFirstLoad
        // stays true.
        if (this.listener != null) {
            this.listener.onRefresh(isRefreshing);
            // Only the first completed load (isRefreshing false) scrolls, so later refreshes keep
            // the user's scroll position.
            if (!isRefreshing && isFirstLoad) {
                isFirstLoad = false;
                if (adapter.containsToday()) {
                    scrollToToday();
                }
            }
        }
    }

    @Override
    public void onFoundToday(int index) {
        scrollToToday();
    }

    public interface RefreshListener {
        void onRefresh(boolean isRefreshing);
    }
}
