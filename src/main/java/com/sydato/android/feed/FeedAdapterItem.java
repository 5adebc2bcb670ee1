package com.sydato.android.feed;

/**
 * One row of a feed list: its card (or nothing, for the banner and placeholder rows) and the view
 * type that shows it.
 */
public class FeedAdapterItem {

    private final Object object;
    private final int viewType;

    public FeedAdapterItem(Object object, int viewType) {
        this.object = object;
        this.viewType = viewType;
    }

    public Object getObject() {
        return object;
    }

    public int getViewType() {
        return viewType;
    }
}
