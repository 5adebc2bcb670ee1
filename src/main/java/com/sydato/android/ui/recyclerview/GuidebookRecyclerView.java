/*
 * A RecyclerView built from layout XML that gives itself a vertical LinearLayoutManager, so
 * layouts using it need no layout manager set in code.
 */
package com.sydato.android.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A vertical list.
 */
public class GuidebookRecyclerView extends RecyclerView {

    public GuidebookRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
