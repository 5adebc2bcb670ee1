// Replacement for the sticky-header RecyclerView library that the app uses under a renamed package,
// which no registry serves: the adapter side, that gives each row's section and its header view.
package com.c.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /**
     * The row's section; rows of one section share a header. A negative id means no header.
     */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
