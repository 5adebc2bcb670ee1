/*
 * Builds a modal ListPopupWindow over a plain string adapter, anchored to a view. It measures
 * every option's row up front and uses the widest as the content width, so no option is cut off.
 */
package com.sydato.android.component;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A popup list of text options anchored to a view, as wide as its widest option.
 */
public class ComponentPopupList extends ListPopupWindow {

    public ComponentPopupList(Context context, View anchor, List<String> options) {
        super(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options);
        setAdapter(adapter);
        setAnchorView(anchor);
        setModal(true);
        setContentWidth(measureWidth(context, adapter));
    }

    private static int measureWidth(Context context, ArrayAdapter<String> adapter) {
        ViewGroup parent = new FrameLayout(context);
        // UNSPECIFIED lets each row take its natural width instead of the parent's.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // One row view is passed back as convertView, so it is reused for every option instead
            // of inflating a new one each time.
            row = adapter.getView(i, row, parent);
            row.measure(unspecified, unspecified);
            width = Math.max(width, row.getMeasuredWidth());
        }
        // With no options the width stays 0.
        return width;
    }
}
