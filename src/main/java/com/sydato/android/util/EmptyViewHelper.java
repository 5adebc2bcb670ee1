package com.sydato.android.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydato.android.ui.recyclerview.BindableHeaderRecyclerViewAdapter;

/**
 * Shows the empty view in place of a list that has no items, and follows the list's changes;
 * headers of empty sections don't count as items.
 */
public class EmptyViewHelper extends RecyclerView.AdapterDataObserver {

    private final RecyclerView recyclerView;
    private final View emptyView;

    public EmptyViewHelper(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        // The adapter must be set on the list before this helper is made.
        recyclerView.getAdapter().registerAdapterDataObserver(this);
        // Sets the visibility at once, not only on the next change.
        onChanged();
    }

    @Override
    public void onChanged() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A header adapter counts items only, so sections with headers but no items still show the
        // empty view.
        int items = adapter instanceof BindableHeaderRecyclerViewAdapter
                ? ((BindableHeaderRecyclerViewAdapter) adapter).getItemsCount() : adapter.getItemCount();
        emptyView.setVisibility(items == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(items == 0 ? View.GONE : View.VISIBLE);
    }
}
