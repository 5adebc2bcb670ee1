package com.sydato.android.ui.adapter;

import android.widget.BaseAdapter;

/**
 * A list adapter whose rows can be checked, for acting on several rows at once.
 */
public abstract class CheckableAdapter extends BaseAdapter {

    /**
     * Told when the checked rows change, so an action mode can follow them.
     */
    public interface ActionModeListener {
        void onCheckedChanged(CheckableAdapter adapter);
    }

    /**
     * Positions are row positions, not item ids; every change is reported to the
     * ActionModeListener.
     */
    public abstract boolean isChecked(int position);

    public abstract int numChecked();

    public abstract void check(int position);

    public abstract void uncheck(int position);

    public abstract void clearChecked();
}
