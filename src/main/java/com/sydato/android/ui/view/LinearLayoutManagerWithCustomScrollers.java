/*
 * Adds snapToPosition, which starts a smooth scroll toward a row and, in the vertical direction,
 * stops with that row at the start of the list instead of scrolling only as far as needed to show
 * it.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * A LinearLayoutManager that can scroll smoothly until a row stands at the top of the list.
 */
public class LinearLayoutManagerWithCustomScrollers extends LinearLayoutManager {

    private final Context context;

    public LinearLayoutManagerWithCustomScrollers(Context context) {
        super(context);
        this.context = context;
    }

    public void snapToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroller asks which way the target lies, and this layout manager answers.
                return LinearLayoutManagerWithCustomScrollers.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START lines up the row's top with the top of the list instead of using
                // the smallest scroll.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
