package com.sydato.android.admin.notifications.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.recyclerview.GuidebookRecyclerView;
import com.sydato.android.util.GlobalsUtil;

/**
 * The open guide's notifications, loaded as the list is made; loading is told to the listener
 * set on it.
 */
public class NotificationRecyclerView extends GuidebookRecyclerView implements NotificationListAdapter.RefreshListener {

    public interface RefreshListener {
        void onRefresh(boolean isLoading);
    }

    private NotificationListAdapter adapter;
    private RefreshListener listener;

    public NotificationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            adapter = new NotificationListAdapter(context, GlobalsUtil.GUIDE_ID, SessionState.getInstance(context).getData(), this);
            setAdapter(adapter);
        }
    }

    public void refresh() {
        adapter.refresh();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh(boolean isLoading) {
        if (listener != null) {
            listener.onRefresh(isLoading);
        }
    }
}
