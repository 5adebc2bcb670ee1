/*
 * Adds a checked flag to a RelativeLayout and merges the platform's state_checked into its
 * drawable state while the flag is set, so selector drawables can react to it.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A row that its selector drawables can show as checked.
 */
public class RelativeLayoutWithCheckedState extends RelativeLayout {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    public RelativeLayoutWithCheckedState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // Only a real change rebuilds the drawable state.
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room for the checked state.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
