/*
 * Renders one TextView row per GuideMenuItem in a vertical list and marks the current item as
 * selected. Each row's tap passes the item's id to the registered ItemListener. Calling setItems
 * again rebuilds every row from scratch.
 */
package com.sydato.android.app.activity.guide.container.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideMenuItem;

import java.util.List;

/**
 * A row per menu item, the current one selected; a tap is reported to the listener.
 */
public class MenuItemsView extends LinearLayout {

    public interface ItemListener {
        void onItemClicked(long menuItemId);
    }

    /**
     * May be null; taps are then ignored.
     */
    private ItemListener listener;

    public MenuItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<GuideMenuItem> items, GuideMenuItem current) {
        // Clearing the old rows first means each call replaces the list instead of appending to
        // it.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final GuideMenuItem item : items) {
            // Inflating with attachToRoot false applies this layout's params; addView below then
            // attaches the row.
            TextView row = (TextView) inflater.inflate(R.layout.item_guide_menu, this, false);
            row.setText(item.getName());
            // Selection compares ids with equals, so a different but equal item object still
            // matches; a null current selects no row.
            row.setSelected(current != null && current.getId().equals(item.getId()));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, so one set after setItems still receives
                    // clicks.
                    if (listener != null) {
                        listener.onItemClicked(item.getId());
                    }
                }
            });
            addView(row);
        }
    }
}
