package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter whose rows can be checked, for acting on several rows at once.
 */
public abstract class CheckableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract boolean isChecked(int position);

    public abstract int numChecked();

    /**
     * check and uncheck take the same row positions that isChecked reads.
     */
    public abstract void check(int position);

    public abstract void uncheck(int position);

    public abstract void clearChecked();
}
