package com.sydato.android.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Filters the views that an inflater creates: a view the filter refuses is replaced by a gone,
 * empty frame without its id (a frame, so that children in the layout still have a parent), so
 * the view itself is neither built nor found.
 */
public class LayoutInterceptor implements LayoutInflater.Factory2 {

    private final Filter filter;

    private LayoutInterceptor(Filter filter) {
        this.filter = filter;
    }

    /**
     * The inflater must not have had a factory set on it yet, as with a fresh cloneInContext.
     */
    public static void apply(LayoutInflater inflater, Filter filter) {
        inflater.setFactory2(new LayoutInterceptor(filter));
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (filter.allow(name, context, attrs)) {
            return null;
        }
        View gone = new FrameLayout(context);
        gone.setVisibility(View.GONE);
        return gone;
    }
}
