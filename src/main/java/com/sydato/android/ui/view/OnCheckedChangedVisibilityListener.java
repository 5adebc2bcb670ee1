/*
 * Sets the visibility of two groups of views on each check change: one group is visible while the
 * button is checked and gone otherwise, and the other group the reverse. Builder collects the
 * views and, if given a button, applies that button's current state when build runs. The listener
 * is not attached to any button here, so the caller still has to register it.
 */
package com.sydato.android.ui.view;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows some views while a button is checked and others while it is not.
 */
public class OnCheckedChangedVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    private final List<View> shownWhenTrue;
    private final List<View> shownWhenFalse;

    private OnCheckedChangedVisibilityListener(List<View> shownWhenTrue, List<View> shownWhenFalse) {
        this.shownWhenTrue = shownWhenTrue;
        this.shownWhenFalse = shownWhenFalse;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        for (View view : shownWhenTrue) {
            // GONE rather than INVISIBLE, so hidden views take up no space.
            view.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
        for (View view : shownWhenFalse) {
            view.setVisibility(checked ? View.GONE : View.VISIBLE);
        }
    }

    public static class Builder {
        private final List<View> shownWhenTrue = new ArrayList<>();
        private final List<View> shownWhenFalse = new ArrayList<>();
        private CompoundButton initial;

        public Builder showWhenTrue(View... views) {
            shownWhenTrue.addAll(Arrays.asList(views));
            return this;
        }

        public Builder showWhenFalse(View... views) {
            shownWhenFalse.addAll(Arrays.asList(views));
            return this;
        }

        /**
         * The views take the button's current state as soon as the listener is built.
         */
        public Builder notifyInitialState(CompoundButton button) {
            initial = button;
            return this;
        }

        public OnCheckedChangedVisibilityListener build() {
            // The listener shares the builder's own lists rather than copies of them.
            OnCheckedChangedVisibilityListener listener = new OnCheckedChangedVisibilityListener(shownWhenTrue, shownWhenFalse);
            if (initial != null) {
                // Applies the button's current state once, so the views match it before any
                // change; this is the only use made of the button.
                listener.onCheckedChanged(initial, initial.isChecked());
            }
            return listener;
        }
    }
}
