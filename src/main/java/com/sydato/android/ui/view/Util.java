package com.sydato.android.ui.view;

import android.view.View;
import android.widget.Adapter;

public class Util {

    /**
     * Shows a row's divider unless the row is the adapter's last.
     */
    public static void refreshDivider(Adapter adapter, View row, int position, int dividerId) {
        View divider = row.findViewById(dividerId);
        if (divider != null) {
            // A list of one row shows no divider, since that row is also the last.
            divider.setVisibility(position < adapter.getCount() - 1 ? View.VISIBLE : View.GONE);
        }
    }
}
